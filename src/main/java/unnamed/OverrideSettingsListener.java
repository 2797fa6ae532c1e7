/*
 * Passes the override checkbox's new state to setKerberosFieldsVisible on every click, so
 * unchecking hides the Kerberos override fields again.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Kerberos override fields while the checkbox is checked.
 */
class OverrideSettingsListener extends SelectionAdapter {
    final ConnectionDialog editor;

    OverrideSettingsListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.setKerberosFieldsVisible(this.editor.overrideSettingsButton.getSelection());
    }
}
