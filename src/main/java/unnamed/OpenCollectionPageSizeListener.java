/*
 * Adds nothing of its own: the tree menu goes to SaveAsSelectionListener, whose action runs
 * unchanged.
 */
package unnamed;

/**
 * The tree menu's "Open Collection With Custom Page Size": the action of SaveAsSelectionListener.
 */
class OpenCollectionPageSizeListener extends SaveAsSelectionListener {

    OpenCollectionPageSizeListener(final TreeContextMenu panel) {
        super(panel);
    }
}
