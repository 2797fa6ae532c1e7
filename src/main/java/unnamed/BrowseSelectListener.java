/*
 * Lets the user choose an executable with an open-file dialog; once a file is chosen, the owning
 * tab switches to a user-specified source, stores the new path and updates its radio buttons and
 * path field to match.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

class BrowseSelectListener extends SelectionAdapter {
    final TabFolder folder;
    final Button onPathButton;
    final Button userSpecifiedButton;
    final Text pathText;
    final ExecutableTab owner;

    BrowseSelectListener(ExecutableTab owner, TabFolder folder, Button onPathButton,
            Button userSpecifiedButton, Text pathText) {
        this.owner = owner;
        this.folder = folder;
        this.onPathButton = onPathButton;
        this.userSpecifiedButton = userSpecifiedButton;
        this.pathText = pathText;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            FileDialog dialog = new FileDialog(folder.getShell(), SWT.OPEN);
            dialog.setText("Select Executable Path");
            String path = dialog.open();
            // The dialog returns null when the user cancels, so the tab then keeps its previous
            // source and path.
            if (path != null) {
                onPathButton.setSelection(false);
                userSpecifiedButton.setSelection(true);
                owner.location = ShellSource.USER_SPECIFIED;
                owner.userPath = path;
                pathText.setText(path);
                // A selection at offset path.length() puts the caret after the last character
                // before the field takes focus.
                pathText.setSelection(path.length());
                pathText.setFocus();
            }
        } catch (Throwable t) {
            MessageDialog.openError(folder.getShell(),
                    "Execution Error",
                    "Could not execute the operation. Please try again.");
            Logger.error(t, "Could not execute the operation. Please try again.");
        }
    }
}
