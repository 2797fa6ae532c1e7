/*
 * Stores the panel passed to its constructor so that a widget selection can make the panel refresh
 * its selected connection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ReloadSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Calls refreshSelectedConnection on the panel. The event is ignored.
        this.panel.refreshSelectedConnection();
    }
}
