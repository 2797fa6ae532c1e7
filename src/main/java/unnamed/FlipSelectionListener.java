/*
 * Reacts to a widget selection by asking the panel's handler to open the server info; the
 * selection event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlipSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    FlipSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openServerInfo();
    }
}
