/*
 * A second listener type for the tree menu's GridFS view of a bucket, inheriting everything from
 * CloseSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Open GridFS View of a bucket": the action of CloseSelectionListener.
 */
class OpenGridFsViewListener2 extends CloseSelectionListener {

    OpenGridFsViewListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
