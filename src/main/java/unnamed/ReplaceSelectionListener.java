/*
 * Reacts to a widget selection by asking the panel's handler to open the collection stats; the
 * event is left unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReplaceSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ReplaceSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openCollectionStats();
    }
}
