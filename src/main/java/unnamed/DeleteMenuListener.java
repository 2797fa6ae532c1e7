/*
 * Sends the context menu's delete item to deleteSelected, which asks for confirmation before
 * deleting every selected connection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteMenuListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    DeleteMenuListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.dialog.deleteSelected();
    }
}
