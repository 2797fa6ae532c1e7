/*
 * Reacts to a widget selection by asking the panel's handler to open the index properties; the
 * event goes unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    DuplicateSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openIndexProperties();
    }
}
