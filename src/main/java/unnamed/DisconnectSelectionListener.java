/*
 * Reacts to a widget selection by calling the panel's own disconnect method, not its handler, and
 * ignores the event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    DisconnectSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.disconnect();
    }
}
