/*
 * Sends the context menu's export item to exportSelected, which opens an export dialog seeded with
 * every selected connection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportMenuListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    ExportMenuListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.dialog.exportSelected();
    }
}
