/*
 * Switches the compare settings dialog to another tab when its link is clicked, by reaching into
 * the dialog's tab folder, so the dialog's tab order must stay as this index expects.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "omitting or ignoring" link: opens the Compare tab, where '_id' can be left out. */
class LinkSelectionListener extends SelectionAdapter {
    final CompareConfigDialog dialog;

    LinkSelectionListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Tab 1 is Compare (see createDialogArea).
        dialog.tabFolder.setSelection(1);
    }
}
