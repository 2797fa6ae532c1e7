/*
 * Forwards a button selection to the dialog's exportSelected; the event itself is not inspected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportConnectionListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    ExportConnectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportSelected();
    }
}
