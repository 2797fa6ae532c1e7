/*
 * Passes a selection of this menu item to the tree panel's handler, whose addBucket does the work;
 * the event is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Add GridFS Bucket of a database".
 */
class AddBucketListener extends SelectionAdapter {
    final TreeContextMenu panel;

    AddBucketListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addBucket();
    }
}
