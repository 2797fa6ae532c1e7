/*
 * Switches the comparison panels when a mode choice is selected. When the
 * compare-all-except-ignored button is the selected one, it asks the dialog to show the ignored
 * fields panel among the three panels it was given.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/** "Compare all fields except specified ignored fields": shows the ignored fields list. */
class IgnoreFieldsToggleListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Composite comparePanel;
    final Composite compareFieldsPanel;
    final Composite ignoredFieldsPanel;

    IgnoreFieldsToggleListener(CompareConfigDialog dialog, Composite comparePanel, Composite compareFieldsPanel,
            Composite ignoredFieldsPanel) {
        this.dialog = dialog;
        this.comparePanel = comparePanel;
        this.compareFieldsPanel = compareFieldsPanel;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event can also arrive while the button is being cleared, so only a selected state
        // switches the panels.
        if (dialog.compareExceptIgnoredButton.getSelection()) {
            dialog.showIgnoredFieldsPanel(comparePanel, compareFieldsPanel, ignoredFieldsPanel);
        }
    }
}
