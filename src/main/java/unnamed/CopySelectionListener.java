/*
 * Reacts to a widget selection by calling the handler's dropSelectedIndex, the same call
 * BookmarkSelectionListener makes; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    CopySelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.dropSelectedIndex();
    }
}
