/*
 * On every edit of the auth database text, and only while the mode combo's selection index is 1,
 * enables Save and Test exactly when the trimmed text is not empty.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Basic authentication needs the database where the user is defined: Save and Test stay
 * disabled while it is empty.
 */
class AuthDbModifyListener implements ModifyListener {
    final ConnectionDialog editor;

    AuthDbModifyListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // In other modes the buttons keep whatever state other code gave them.
        if (this.editor.authModeCombo.getSelectionIndex() != 1) {
            return;
        }
        // Trimming makes a text of only spaces count as empty.
        this.editor.setOkAndTestEnabled(!this.editor.authDbText.getText().trim().isEmpty());
    }
}
