package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Enables the compare fields' Remove button while rows are selected. */
class CompareTableSelectionListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Button removeButton;

    CompareTableSelectionListener(CompareConfigDialog dialog, Button removeButton) {
        this.dialog = dialog;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        removeButton.setEnabled(dialog.compareFieldTable.getSelectionCount() > 0);
    }
}
