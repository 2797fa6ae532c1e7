/*
 * Reacts to the compare-all button of the compare dialog. When the button becomes selected, both
 * field panels are shrunk to zero size and hidden, and then the surrounding panel is laid out
 * again. Turning the button off does nothing in this listener.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/** "Compare all fields": hides both field lists, the way the dialog hides the unused one. */
class CompareAllToggleListener extends SelectionAdapter {
    final CompareConfigDialog dialog;
    final Composite compareFieldsPanel;
    final Composite ignoredFieldsPanel;
    final Composite comparePanel;

    CompareAllToggleListener(CompareConfigDialog dialog, Composite compareFieldsPanel, Composite ignoredFieldsPanel,
            Composite comparePanel) {
        this.dialog = dialog;
        this.compareFieldsPanel = compareFieldsPanel;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
        this.comparePanel = comparePanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selection events also fire when the button is turned off; those are ignored here.
        if (!dialog.compareAllButton.getSelection()) {
            return;
        }
        for (Composite panel : new Composite[] { compareFieldsPanel, ignoredFieldsPanel }) {
            // A zero size hint with no grab makes the hidden panel take no space, where setVisible
            // alone would leave a gap.
            panel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).hint(0, 0).create());
            panel.setVisible(false);
        }
        // Both flags make the layout also cover changed descendants, so the new layout data takes
        // effect at once.
        comparePanel.layout(true, true);
    }
}
