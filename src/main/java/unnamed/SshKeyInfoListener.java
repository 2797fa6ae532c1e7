/*
 * Shows a fixed information message about the private key field over the connection dialog's
 * shell.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SshKeyInfoListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshKeyInfoListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // openInformation is modal and blocks, so this call returns only after the user closes the
        // message.
        MessageDialog.openInformation(this.editor.getShell(), "Private Key",
                "The private key file (e.g. ~/.ssh/id_rsa) whose public key is authorized on the SSH server.");
    }
}
