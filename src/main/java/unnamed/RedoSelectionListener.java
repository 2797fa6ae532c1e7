/*
 * Reacts to a widget selection by calling the panel's showSelectedStatus, as
 * UndoAllSelectionListener also does; the event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    RedoSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.showSelectedStatus();
    }
}
