/*
 * Answers a click on the SSH password help control with a fixed information message.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SshPasswordInfoListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshPasswordInfoListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The message is modal over the connection dialog's shell and shows only fixed text, never
        // the password typed into the field.
        MessageDialog.openInformation(this.editor.getShell(), "SSH Password",
                "The password of the SSH user on the SSH server.\n\n" + "Passwords are stored encrypted with the connection only when you save them; leave the field empty to be asked for it on each connect.");
    }
}
