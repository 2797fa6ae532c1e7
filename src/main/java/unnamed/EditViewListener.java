/*
 * Forwards any selection to the tree menu's own openViewData, rather than its handler as the drop
 * listeners do.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Edit View".
 */
class EditViewListener extends SelectionAdapter {
    final TreeContextMenu panel;

    EditViewListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.openViewData();
    }
}
