/*
 * Adds nothing of its own: the tree menu goes to SaveSelectionListener, whose action runs
 * unchanged here.
 */
package unnamed;

/**
 * The tree menu's "Open Collection of a system collection": the action of SaveSelectionListener.
 */
class OpenCollectionListener2 extends SaveSelectionListener {

    OpenCollectionListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
