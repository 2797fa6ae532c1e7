/*
 * Selection handler for the compare-fields Remove button; it passes no selection, so
 * CompareConfigDialog.removeCompareFields finds the rows to drop itself.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The compare fields' Remove button: removes the selected rows. */
class RemoveCompareFieldListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    RemoveCompareFieldListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.removeCompareFields();
    }
}
