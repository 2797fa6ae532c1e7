/*
 * Forwards any selection to the tree menu's handler, which drops the selected buckets; nothing is
 * checked or confirmed here.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Drop Bucket(s)".
 */
class DropBucketListener extends SelectionAdapter {
    final TreeContextMenu panel;

    DropBucketListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.dropSelectedBuckets();
    }
}
