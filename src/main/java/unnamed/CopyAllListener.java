/*
 * Forwards the menu item's selection to copyDatabase of the tree context menu it was built with.
 * It reads nothing from the event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy All Collections/Views/Buckets of a database".
 */
class CopyAllListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopyAllListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyDatabase();
    }
}
