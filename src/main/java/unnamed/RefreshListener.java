/*
 * Forwards a button selection to refresh on the dialog's connectionActions; the event itself is
 * not inspected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    RefreshListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.connectionActions.refresh();
    }
}
