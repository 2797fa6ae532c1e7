/*
 * Forwards a click on the tree menu item to copyCollectionChildren of the context menu given at
 * construction. The event's details are ignored and no state is kept.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy Collections of the Collections folder".
 */
class CopyCollectionsListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopyCollectionsListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyCollectionChildren();
    }
}
