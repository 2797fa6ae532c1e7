/*
 * Adds nothing of its own: the tree menu goes to SaveAsSelectionListener, whose action runs
 * unchanged here.
 */
package unnamed;

/**
 * The tree menu's "Open Collection With Custom Page Size of a system collection": the action of SaveAsSelectionListener.
 */
class OpenCollectionPageSizeListener2 extends SaveAsSelectionListener {

    OpenCollectionPageSizeListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
