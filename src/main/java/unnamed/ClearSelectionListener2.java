/*
 * Reacts to a widget selection by asking the panel's handler to create a collection, without
 * reading the selection event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener2 extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ClearSelectionListener2(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.createCollection();
    }
}
