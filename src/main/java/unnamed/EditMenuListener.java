/*
 * Sends the context menu's edit item to editSelected, which edits the first selected connection by
 * its id.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMenuListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    EditMenuListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.dialog.editSelected();
    }
}
