/*
 * Adds nothing to PrintSelectionListener; it only binds a tree context menu to it.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of a bucket": the action of PrintSelectionListener.
 */
class BucketIntelliShellListener extends PrintSelectionListener {

    BucketIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
