/*
 * Reacts to a widget selection by asking the panel's handler to open the database stats; the event
 * is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SplitSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    SplitSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openDatabaseStats();
    }
}
