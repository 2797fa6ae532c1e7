/*
 * Lets the user replace the X.509 user name with a custom certificate subject through a JFace
 * input dialog that starts from the text field's current value.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class SubjectOverrideListener extends SelectionAdapter {
    final Text textField;
    final ConnectionDialog editor;

    SubjectOverrideListener(ConnectionDialog editor, Text textField) {
        super();
        this.editor = editor;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog inputDialog = new InputDialog(this.editor.getShell(), "Override X.509 User Name (Certificate Subject)",
                "MongoDB validates the subject of the client certificate in order to perform X.509 based authentication.\n\nIn most cases, the subject read from the certificate will be accepted by the database. However, in some cases, you might have to override the default value (e.g. re-order the attributes).\n\nUse the following string as X.509 user name:",
                this.textField.getText(),
                null);
        // JFace returns 0 (Window.OK) when the user confirms. The value is then shown in the field
        // and also stored under the "subject" data key; cancelling leaves both unchanged.
        if(inputDialog.open() == 0) {
            this.textField.setText(inputDialog.getValue());
            this.textField.setData("subject", inputDialog.getValue());
        }

    }
}
