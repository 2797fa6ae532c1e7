/*
 * A tree-menu action that takes all its behaviour from ReopenSelectionListener, passing the menu
 * panel up.
 */
package unnamed;

/**
 * The tree menu's "Compare To of a collection": the action of ReopenSelectionListener.
 */
class CompareCollectionListener extends ReopenSelectionListener {

    CompareCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
