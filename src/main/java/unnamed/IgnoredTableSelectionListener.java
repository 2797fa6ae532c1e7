/*
 * Keeps the Remove button's enabled state in step with the ignored fields table: enabled exactly
 * while at least one row is selected.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Enables the ignored fields' Remove button while rows are selected. */
class IgnoredTableSelectionListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Button removeButton;

    IgnoredTableSelectionListener(CompareConfigDialog dialog, Button removeButton) {
        this.dialog = dialog;
        this.removeButton = removeButton;
        // Add selects the new row without a selection event; the table gets the focus back
        // when its name is entered.
        dialog.ignoredFieldTable.addListener(SWT.FocusIn, e -> widgetSelected(null));
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is never read, which lets the FocusIn hook pass null; the selection count is
        // read from the table on each call.
        removeButton.setEnabled(dialog.ignoredFieldTable.getSelectionCount() > 0);
    }
}
