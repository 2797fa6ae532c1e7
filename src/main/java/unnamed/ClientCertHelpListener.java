/*
 * Shows a help message about the client certificate file, over the connection dialog's shell.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClientCertHelpListener extends SelectionAdapter {
    final ConnectionDialog editor;

    ClientCertHelpListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // openInformation blocks until the user closes the message.
        MessageDialog.openInformation(this.editor.getShell(), "Client Certificate",
                "A PEM file holding the client certificate and its private key (same as --sslPEMKeyFile). For X.509 authentication, its subject is used as the user name.");
    }
}
