/*
 * Gives the tree menu's GridFS view of a GridFS collection its own listener type, with all
 * behaviour inherited from CloseSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Open GridFS View of a GridFS collection": the action of CloseSelectionListener.
 */
class OpenGridFsViewListener extends CloseSelectionListener {

    OpenGridFsViewListener(final TreeContextMenu panel) {
        super(panel);
    }
}
