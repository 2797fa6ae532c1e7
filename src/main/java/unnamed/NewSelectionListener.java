/*
 * Reacts to a widget selection by asking the panel's handler to open the replica member; the event
 * is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    NewSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openReplicaMember();
    }
}
