/*
 * Reacts to a widget selection by asking the panel's handler to open the server status; the event
 * is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RotateSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    RotateSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openServerStatus();
    }
}
