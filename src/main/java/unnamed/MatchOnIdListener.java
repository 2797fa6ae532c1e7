/*
 * On each selection, disables the match field table while dialog.matchOnIdButton is selected and
 * enables it otherwise. The button state is read at every event, so the table always follows the
 * current choice.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** "Match on '_id'": the match fields table is usable only while matching on selected fields. */
class MatchOnIdListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Button matchOnFieldsButton;

    MatchOnIdListener(CompareConfigDialog dialog, Button matchOnFieldsButton) {
        this.dialog = dialog;
        this.matchOnFieldsButton = matchOnFieldsButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.matchFieldTable.setEnabled(!dialog.matchOnIdButton.getSelection());
    }
}
