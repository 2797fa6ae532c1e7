/*
 * Selection handler for the match-fields Remove button; CompareConfigDialog.removeMatchFields
 * finds the selected rows itself, since no selection is passed.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The match fields' Remove button: removes the selected rows. */
class RemoveMatchFieldListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    RemoveMatchFieldListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.removeMatchFields();
    }
}
