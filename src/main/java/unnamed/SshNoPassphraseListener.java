/*
 * Keeps the passphrase field's enabled state opposite to the "no passphrase" checkbox. Each click
 * reads the checkbox anew and passes the inverse to the dialog.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The passphrase field is enabled while "not protected by a passphrase" is unchecked.
 */
class SshNoPassphraseListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshNoPassphraseListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.setSshKeyPassphraseEnabled(!this.editor.sshNoPassphraseButton.getSelection());
    }
}
