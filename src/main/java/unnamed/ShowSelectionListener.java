/*
 * Reacts to a widget selection by asking the panel's handler to open all stats; the selection
 * event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ShowSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openAllStats();
    }
}
