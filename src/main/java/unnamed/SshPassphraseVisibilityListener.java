/*
 * Toggles the passphrase field between masked and plain text on each click of the eye item, and
 * shows a blocked-eye icon while the text is visible.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows or hides the SSH key passphrase.
 */
class SshPassphraseVisibilityListener extends SelectionAdapter {
    final ToolItem eyeItem;
    final ConnectionDialog editor;

    SshPassphraseVisibilityListener(ConnectionDialog editor, ToolItem eyeItem) {
        super();
        this.editor = editor;
        this.eyeItem = eyeItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo character of '\0' shows the text, so any other value means the field is masked
        // now and this click unmasks it.
        boolean hidden = this.editor.sshPassphraseText.getEchoChar() != '\0';
        this.editor.sshPassphraseText.setEchoChar(hidden ? '\0' : this.editor.echoChar);
        this.eyeItem.setImage(ImageLoader.getImage(hidden ? ConnectionDialog.eyeBlockedIconPath : ConnectionDialog.eyeIconPath));
    }
}
