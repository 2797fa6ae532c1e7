/*
 * A tree-menu action that takes all its behaviour from ReopenSelectionListener, passing the menu
 * panel up.
 */
package unnamed;

/**
 * The tree menu's "Compare To of a system collection": the action of ReopenSelectionListener.
 */
class CompareListener extends ReopenSelectionListener {

    CompareListener(final TreeContextMenu panel) {
        super(panel);
    }
}
