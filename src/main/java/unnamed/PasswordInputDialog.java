/*
 * Input dialog whose text field masks the typed characters and which hands the entry back as a
 * char array rather than a String. buttonPressed captures the value before the base class closes
 * the dialog. Callers then read getPassword and can blank the array with clearPassword.
 */
package unnamed;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class PasswordInputDialog extends InputDialog {

    private char[] password;

    public PasswordInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    }

    @Override
    protected int getInputTextStyle() {
        return super.getInputTextStyle() | SWT.PASSWORD;
    }

    @Override
    protected void buttonPressed(int buttonID) {
        // OK copies the field's characters. Every other button stores an empty array, so
        // getPassword is non-null after any button press.
        if (buttonID == IDialogConstants.OK_ID)
            password = super.getText().getTextChars();
        else
            password = new char[]{};

        super.buttonPressed(buttonID);
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * Overwrites the held characters with spaces in place. Before any button press, password is
     * null and nothing happens.
     */
    public void clearPassword() {
        if (null != password) {
            Arrays.fill(password, ' ');
        }

    }
}
