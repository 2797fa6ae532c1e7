/*
 * Key handler for the compare fields table: Insert calls the dialog's addCompareField and Delete
 * calls its removeCompareFields; other keys pass through untouched.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Insert adds a row to the compare fields table, Delete removes the selected rows. */
class CompareKeyListener extends KeyAdapter {
    final CompareConfigDialog dialog;

    CompareKeyListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.INSERT) {
            dialog.addCompareField();
            // Clearing doit stops the table's own handling of the key once the row change is done.
            e.doit = false;
        } else if (e.keyCode == SWT.DEL) {
            dialog.removeCompareFields();
            e.doit = false;
        }
    }
}
