/*
 * Reacts to a widget selection by calling openBucketItem on the panel itself rather than its
 * handler; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    RenameSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.openBucketItem();
    }
}
