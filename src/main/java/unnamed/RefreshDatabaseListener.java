/*
 * Selection handler that asks the TreeContextMenu to refresh its selected tree item; nothing in
 * the event is read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Refresh Selected Item of a database".
 */
class RefreshDatabaseListener extends SelectionAdapter {
    /**
     * Menu the action works on, fixed at construction.
     */
    final TreeContextMenu panel;

    RefreshDatabaseListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.refreshSelected();
    }
}
