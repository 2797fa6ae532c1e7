/*
 * Switches the compare dialog to its specific-fields layout when the compare-specified button ends
 * up selected, passing along the three panels this listener was built with.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/** "Compare specified fields only": shows the compare fields list. */
class SpecificFieldsToggleListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Composite comparePanel;
    final Composite compareFieldsPanel;
    final Composite ignoredFieldsPanel;

    SpecificFieldsToggleListener(CompareConfigDialog dialog, Composite comparePanel, Composite compareFieldsPanel,
            Composite ignoredFieldsPanel) {
        this.dialog = dialog;
        this.comparePanel = comparePanel;
        this.compareFieldsPanel = compareFieldsPanel;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the selected state acts; an event that leaves the button unselected changes no
        // panel.
        if (dialog.compareSpecifiedButton.getSelection()) {
            dialog.showSpecificFieldsPanel(comparePanel, compareFieldsPanel, ignoredFieldsPanel);
        }
    }
}
