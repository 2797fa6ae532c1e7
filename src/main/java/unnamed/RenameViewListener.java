/*
 * Selection handler that calls renameView on the TreeContextMenu's handler, read from the menu at
 * each selection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Rename View".
 */
class RenameViewListener extends SelectionAdapter {
    final TreeContextMenu panel;

    RenameViewListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.renameView();
    }
}
