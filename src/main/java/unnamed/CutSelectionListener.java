/*
 * Reacts to a widget selection by having the panel's handler delete the selected databases,
 * leaving the selection event unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CutSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    CutSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.deleteSelectedDatabases();
    }
}
