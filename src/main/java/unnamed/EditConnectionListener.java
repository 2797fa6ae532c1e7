/*
 * Forwards a button selection to the dialog's deleteSelected; the event itself is not inspected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditConnectionListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    EditConnectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelected();
    }
}
