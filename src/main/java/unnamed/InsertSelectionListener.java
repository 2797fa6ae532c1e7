/*
 * Reacts to a widget selection by calling the handler's addIndex, as InsertImageSelectionListener
 * also does; the event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    InsertSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addIndex();
    }
}
