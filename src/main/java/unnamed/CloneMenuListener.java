/*
 * Forwards the context menu's clone item to cloneSelected, which acts only when exactly one
 * connection is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloneMenuListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    CloneMenuListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.dialog.cloneSelected();
    }
}
