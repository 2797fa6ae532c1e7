package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows or hides the LDAP password.
 */
class LdapPasswordVisibilityListener extends SelectionAdapter {
    final ToolItem eyeItem;
    final ConnectionDialog editor;

    LdapPasswordVisibilityListener(ConnectionDialog editor, ToolItem eyeItem) {
        super();
        this.editor = editor;
        this.eyeItem = eyeItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean hidden = this.editor.ldapPasswordText.getEchoChar() != '\0';
        this.editor.ldapPasswordText.setEchoChar(hidden ? '\0' : this.editor.echoChar);
        this.eyeItem.setImage(ImageLoader.getImage(hidden ? ConnectionDialog.eyeBlockedIconPath : ConnectionDialog.eyeIconPath));
    }
}
