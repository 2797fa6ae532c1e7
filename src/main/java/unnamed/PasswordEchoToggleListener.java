/*
 * Toggles the client certificate passphrase field between plain and masked text on each click and
 * swaps the eye icon to match.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows or hides the client certificate passphrase.
 */
class PasswordEchoToggleListener extends SelectionAdapter {
    final ToolItem eyeItem;
    final ConnectionDialog editor;

    PasswordEchoToggleListener(ConnectionDialog editor, ToolItem eyeItem) {
        super();
        this.editor = editor;
        this.eyeItem = eyeItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // In SWT an echo character of zero shows the text, so any other one means hidden; the
        // dialog's echoChar restores masking, and the blocked-eye icon marks visible text.
        boolean hidden = this.editor.clientCertPassphraseText.getEchoChar() != '\0';
        this.editor.clientCertPassphraseText.setEchoChar(hidden ? '\0' : this.editor.echoChar);
        this.eyeItem.setImage(ImageLoader.getImage(hidden ? ConnectionDialog.eyeBlockedIconPath : ConnectionDialog.eyeIconPath));
    }
}
