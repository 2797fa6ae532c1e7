/*
 * Reacts to a widget selection by calling addValidator on the panel's handler; the selection event
 * is not examined.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener2 extends SelectionAdapter {
    final TreeContextMenu panel;
    
    DeleteSelectionListener2(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addValidator();
    }
}
