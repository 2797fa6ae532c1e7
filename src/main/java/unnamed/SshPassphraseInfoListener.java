/*
 * Answers a click on the passphrase help control with a fixed information message.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SshPassphraseInfoListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshPassphraseInfoListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Parented to the connection dialog's shell, the message stays above it and blocks until
        // closed. The text is fixed and shows none of the entered values.
        MessageDialog.openInformation(this.editor.getShell(), "Passphrase",
                "The passphrase that protects the private key.\n\n" + "Passwords are stored encrypted with the connection only when you save them; leave the field empty to be asked for it on each connect.");
    }
}
