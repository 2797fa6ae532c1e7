/*
 * Forwards a click on the tree menu item to copyBucketChildren of the context menu given at
 * construction. It ignores the event's details and keeps no state of its own.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy Bucket(s) of the GridFS Buckets folder".
 */
class CopyBucketsListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopyBucketsListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyBucketChildren();
    }
}
