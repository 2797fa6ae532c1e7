/*
 * Reacts to a widget selection by calling the handler's openCompareAndSync, as
 * ReopenSelectionListener also does; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFileSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    OpenFileSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openCompareAndSync();
    }
}
