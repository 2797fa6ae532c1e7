/*
 * Key listener on the ignored fields table that turns Insert into the dialog's add and Delete into
 * its removal of the selected rows.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Insert adds a row to the ignored fields table, Delete removes the selected rows. */
class IgnoredKeyListener extends KeyAdapter {
    final CompareConfigDialog dialog;

    IgnoredKeyListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.INSERT) {
            dialog.addIgnoredField();
            // Clearing doit stops the table's own handling of a key the dialog has already acted
            // on.
            e.doit = false;
        } else if (e.keyCode == SWT.DEL) {
            dialog.removeIgnoredFields();
            e.doit = false;
        }
    }
}
