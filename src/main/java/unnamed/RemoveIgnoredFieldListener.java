/*
 * Selection handler for the ignored-fields Remove button; CompareConfigDialog.removeIgnoredFields
 * finds the selected rows itself, since no selection is passed.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The ignored fields' Remove button: removes the selected rows. */
class RemoveIgnoredFieldListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    RemoveIgnoredFieldListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.removeIgnoredFields();
    }
}
