/*
 * Adds nothing of its own: the tree menu goes to SaveSelectionListener, whose action runs
 * unchanged.
 */
package unnamed;

/**
 * The tree menu's "Open Collection": the action of SaveSelectionListener.
 */
class OpenCollectionListener extends SaveSelectionListener {

    OpenCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
