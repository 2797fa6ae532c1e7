/*
 * Forwards a click on the tree menu item to copySystemCollections of the context menu given at
 * construction. The event's details are ignored and no state is kept.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy system collection(s)".
 */
class CopySystemCollectionListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopySystemCollectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copySystemCollections();
    }
}
