/*
 * Opens a file dialog over the connection dialog's shell and copies the chosen path into the
 * dialog's key path field.
 */
package unnamed;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Picks the SSH private key file, starting in ~/.ssh when it exists.
 */
class SshKeyBrowseListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshKeyBrowseListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(this.editor.getShell(), SWT.OPEN);
        dialog.setText("Select SSH Private Key");
        // Built from user.home plus .ssh; when that is not a directory, no filter path is set and
        // the dialog opens in its default folder.
        File sshFolder = new File(System.getProperty("user.home"), ".ssh");
        if (sshFolder.isDirectory()) {
            dialog.setFilterPath(sshFolder.getPath());
        }
        String path = dialog.open();
        // A cancelled dialog returns null and changes nothing; the field is also skipped when it
        // is null or already disposed.
        if (path != null && this.editor.sshKeyPathText != null && !this.editor.sshKeyPathText.isDisposed()) {
            this.editor.sshKeyPathText.setText(path);
        }
    }
}
