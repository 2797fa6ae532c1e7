/*
 * Reacts to a widget selection by calling the panel's copyCollections, not a handler method; the
 * selection event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    UndoSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyCollections();
    }
}
