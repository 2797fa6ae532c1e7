/*
 * Handles two keys on the match fields table and leaves every other key to the table.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Insert adds a row to the match fields table, Delete removes the selected rows. */
class MatchTableKeyListener extends KeyAdapter {
    final CompareConfigDialog dialog;

    MatchTableKeyListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.INSERT) {
            dialog.addMatchField();
            // Setting doit to false stops the table from processing the key again after the dialog
            // has acted on it.
            e.doit = false;
        } else if (e.keyCode == SWT.DEL) {
            dialog.removeMatchFields();
            e.doit = false;
        }
    }
}
