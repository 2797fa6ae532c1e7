/*
 * Passes the selection to the same handler.addBucket call as AddBucketListener, so both menu
 * entries behave alike.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Add Bucket of the GridFS Buckets folder".
 */
class AddBucketListener2 extends SelectionAdapter {
    final TreeContextMenu panel;

    AddBucketListener2(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.addBucket();
    }
}
