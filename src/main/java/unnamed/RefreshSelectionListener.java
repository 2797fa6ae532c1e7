/*
 * Refreshes the ModalChoicePage on each selection event of the button it is attached to, so the
 * details composite is enabled or disabled to match.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final ModalChoicePage page;

    RefreshSelectionListener(final ModalChoicePage page) {
        this.page = page;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.page.refresh();
    }
}
