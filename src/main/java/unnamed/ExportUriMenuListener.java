/*
 * Opens an "Export URI" dialog when exactly one row is selected, handing it that connection and
 * the manager's ConnectionService; with any other count it does nothing.
 */
package unnamed;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportUriMenuListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    ExportUriMenuListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) this.dialog.viewer.getSelection();

        if (selection.size() == 1) {
            // This local dialog shadows the field, so this.dialog still names the manager, whose
            // shell parents the new dialog.
            ExportDialog2 dialog = new ExportDialog2(this.dialog.getShell());
            dialog.setConnection((ConnectionInfo) selection.getFirstElement());
            dialog.setConnectionService(this.dialog.connectionActions);
            dialog.setTitle2("Export URI");
            dialog.open();
        }
    }
}
