/*
 * Forwards a button selection to the dialog's newConnection; the event itself is not inspected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateConnectionListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    DuplicateConnectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.newConnection();
    }
}
