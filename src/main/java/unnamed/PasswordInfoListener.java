/*
 * Shows a fixed information dialog about the optional Kerberos password and how saved passwords
 * are stored, parented to the shell of the toolbar given at construction; no field of the
 * connection dialog is read or changed.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

class PasswordInfoListener extends SelectionAdapter {
    final ToolBar toolbar;
    final ConnectionDialog editor;

    PasswordInfoListener(ConnectionDialog editor, ToolBar toolbar) {
        super();
        this.editor = editor;
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.toolbar.getShell(), "Kerberos Password",
                "The password is optional. Without it, the ticket cache of the operating system is used.\n\n" + "Passwords are stored encrypted with the connection only when you save them; leave the field empty to be asked for it on each connect.");
    }
}
