/*
 * Reacts to a widget selection by asking the panel's handler to add a view; the selection event is
 * unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    SelectSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addView();
    }
}
