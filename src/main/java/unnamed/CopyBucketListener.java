/*
 * Forwards a click on the tree menu item to copyBuckets of the context menu given at construction.
 * The event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Copy Bucket(s)".
 */
class CopyBucketListener extends SelectionAdapter {
    final TreeContextMenu panel;

    CopyBucketListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.copyBuckets();
    }
}
