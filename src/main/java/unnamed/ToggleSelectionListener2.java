/*
 * Reacts to a widget selection by asking the panel's handler to open the stored functions; the
 * selection event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener2 extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ToggleSelectionListener2(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openStoredFunctions();
    }
}
