/*
 * Forwards a button selection to the dialog's editSelected; the event itself is not inspected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewConnectionListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    NewConnectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editSelected();
    }
}
