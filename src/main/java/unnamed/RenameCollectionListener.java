/*
 * Selection handler that calls renameCollection on the TreeContextMenu's handler, which it reads
 * from the menu at each selection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Rename Collection".
 */
class RenameCollectionListener extends SelectionAdapter {
    final TreeContextMenu panel;

    RenameCollectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.renameCollection();
    }
}
