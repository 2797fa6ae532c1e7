/*
 * Passes the ignored fields' Add button to CompareConfigDialog.addIgnoredField; the dialog owns
 * the table, and the listener keeps only the dialog.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The ignored fields' Add button: appends a blank row and starts editing it. */
class AddIgnoredFieldListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    AddIgnoredFieldListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.addIgnoredField();
    }
}
