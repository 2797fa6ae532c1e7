/*
 * Passes the Add button's selection to CompareConfigDialog.addCompareField; the dialog owns the
 * table and its editing, and the listener keeps only the dialog.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The compare fields' Add button: appends a blank row and starts editing it. */
class AddCompareFieldListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    AddCompareFieldListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.addCompareField();
    }
}
