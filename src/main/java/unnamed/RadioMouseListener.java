/*
 * Makes clicking a label work like clicking its button: a mouse press or double click selects one
 * button, clears the other and refreshes the ModalChoicePage.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

class RadioMouseListener extends MouseAdapter {
    final Button selectButton;
    final Button deselectButton;
    final ModalChoicePage page;

    RadioMouseListener(final ModalChoicePage page, final Button button, final Button button1) {
        this.page = page;
        this.selectButton = button;
        this.deselectButton = button1;
    }
    
    @Override
    public void mouseDoubleClick(final MouseEvent mouseEvent) {
        this.selectButton.setSelection(true);
        this.deselectButton.setSelection(false);
        // Setting a selection from code fires no selection event, so refresh is called directly to
        // update the details' enabled state.
        this.page.refresh();
    }
    
    public void mouseDown(final MouseEvent mouseEvent) {
        this.selectButton.setSelection(true);
        this.deselectButton.setSelection(false);
        this.page.refresh();
    }
}
