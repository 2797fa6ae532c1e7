/*
 * Reacts to a widget selection by calling the handler's openCompareAndSync, as
 * OpenFileSelectionListener also does; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReopenSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ReopenSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openCompareAndSync();
    }
}
