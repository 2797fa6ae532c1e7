/*
 * Shows a fixed information dialog about the client certificate passphrase and how saved passwords
 * are stored, parented to the connection dialog's shell; nothing in the dialog is read or changed.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasswordHelpListener extends SelectionAdapter {
    final ConnectionDialog editor;

    PasswordHelpListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.editor.getShell(), "Passphrase",
                "The passphrase that protects the private key in the client certificate file (same as --sslPEMKeyPassword).\n\n" + "Passwords are stored encrypted with the connection only when you save them; leave the field empty to be asked for it on each connect.");
    }
}
