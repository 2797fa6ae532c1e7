/*
 * Tree-menu listener that takes all its behaviour from RefreshSelectionListener3 and hands it the
 * same TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Refresh Selected Item of the GridFS Buckets folder": the action of RefreshSelectionListener3.
 */
class RefreshBucketsFolderListener extends RefreshSelectionListener3 {

    RefreshBucketsFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
