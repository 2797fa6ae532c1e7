/*
 * Acts only while the auth mode combo's selection index is 3. Then Save and Test are enabled
 * exactly when the user text holds something other than spaces; other selections leave them
 * untouched.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Kerberos needs a principal name: Save and Test stay disabled while it is empty.
 */
class UserNameModifyListener implements ModifyListener {
    final ConnectionDialog editor;

    UserNameModifyListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        if (this.editor.authModeCombo.getSelectionIndex() != 3) {
            return;
        }
        this.editor.setOkAndTestEnabled(!this.editor.kerberosUserText.getText().trim().isEmpty());
    }
}
