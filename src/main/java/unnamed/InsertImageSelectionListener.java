/*
 * Reacts to a widget selection by calling the handler's addIndex, the same call
 * InsertSelectionListener makes; the event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertImageSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    InsertImageSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addIndex();
    }
}
