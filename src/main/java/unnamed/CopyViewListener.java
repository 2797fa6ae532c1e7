/*
 * Forwards a click on the tree menu item to copyViews of the context menu given at construction.
 * The event is otherwise ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy View(s)".
 */
class CopyViewListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopyViewListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyViews();
    }
}
