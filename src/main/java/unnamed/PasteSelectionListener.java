/*
 * Reacts to a widget selection by calling the panel's own paste method, not its handler; the event
 * is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    PasteSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.paste();
    }
}
