/*
 * Opens a file chooser for the client certificate and hands the chosen path to the connection
 * dialog.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Picks the client certificate file; its subject is then read in the background.
 */
class ClientCertBrowseListener extends SelectionAdapter {
    final ConnectionDialog editor;

    ClientCertBrowseListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(this.editor.getShell(), SWT.OPEN);
        dialog.setText("Select Client Certificate");
        // Names and extensions pair up by index, so the PEM filter comes first and the catch-all
        // second.
        dialog.setFilterNames(new String[] { "PEM files (*.pem)", "All files (*)" });
        dialog.setFilterExtensions(new String[] { "*.pem", "*" });
        String path = dialog.open();
        // open returns null when the dialog is cancelled, and the field then stays as it was.
        if (path != null) {
            this.editor.setCertificateText(this.editor.clientCertPathText, path, null);
        }
    }
}
