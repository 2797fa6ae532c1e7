/*
 * Passes the match fields' Add button to CompareConfigDialog.addMatchField; like its sibling
 * listeners, it keeps only the dialog and ignores the event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The match fields' Add button: appends a blank row and starts editing it. */
class AddMatchFieldListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    AddMatchFieldListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.addMatchField();
    }
}
