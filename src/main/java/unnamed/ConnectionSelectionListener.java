/*
 * Enables the dialog's buttons when a table selection leaves at least one row selected; an empty
 * selection leaves the buttons as they are.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionSelectionListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    ConnectionSelectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.table.getSelectionCount() > 0) {
            owner.updateButtons(true);
        }
    }
}
