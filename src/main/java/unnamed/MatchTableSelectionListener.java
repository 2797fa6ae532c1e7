package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Enables the match fields' Remove button while rows are selected. */
class MatchTableSelectionListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Button removeButton;

    MatchTableSelectionListener(CompareConfigDialog dialog, Button removeButton) {
        this.dialog = dialog;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        removeButton.setEnabled(dialog.matchFieldTable.getSelectionCount() > 0);
    }
}
