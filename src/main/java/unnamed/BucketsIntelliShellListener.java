/*
 * PrintSelectionListener under another name, bound to a tree context menu; it adds no behavior.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of the GridFS Buckets folder": the action of PrintSelectionListener.
 */
class BucketsIntelliShellListener extends PrintSelectionListener {

    BucketsIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
