/*
 * Switches the match fields area on or off to follow the "match on selected fields" button. The
 * table and the Add button simply follow the button's state.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** "Match on selected fields": enables the match fields table and its buttons. */
class MatchOnToggleListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Button matchOnFieldsButton;
    final Button addButton;
    final Button removeButton;

    MatchOnToggleListener(CompareConfigDialog dialog, Button matchOnFieldsButton, Button addButton, Button removeButton) {
        this.dialog = dialog;
        this.matchOnFieldsButton = matchOnFieldsButton;
        this.addButton = addButton;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean on = matchOnFieldsButton.getSelection();
        dialog.matchFieldTable.setEnabled(on);
        addButton.setEnabled(on);
        // Remove also needs a selected row, so an enabled table with nothing selected keeps Remove
        // off; MatchTableSelectionListener applies the same getSelectionCount test.
        removeButton.setEnabled(on && dialog.matchFieldTable.getSelectionCount() > 0);
    }
}
