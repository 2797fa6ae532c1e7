/*
 * Forwards a button selection to the dialog's cloneSelected; the event itself is not inspected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteConnectionListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    DeleteConnectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cloneSelected();
    }
}
