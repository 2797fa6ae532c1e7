/*
 * On a widget selection, calls the panel's showEmptyMenu first and then refreshSelected, in that
 * order, and ignores the selection event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ResetSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.showEmptyMenu();
        this.panel.refreshSelected();
    }
}
