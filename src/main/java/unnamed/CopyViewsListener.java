/*
 * Forwards a click on the tree menu item to copyViewChildren of the context menu given at
 * construction. Nothing from the event is read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy Views of the Views folder".
 */
class CopyViewsListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopyViewsListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyViewChildren();
    }
}
