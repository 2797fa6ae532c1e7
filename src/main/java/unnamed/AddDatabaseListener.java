/*
 * Passes the menu selection to the tree panel's handler, whose addDatabase does the work; the
 * event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Add Database of a connection".
 */
class AddDatabaseListener extends SelectionAdapter {
    final TreeContextMenu panel;

    AddDatabaseListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addDatabase();
    }
}
