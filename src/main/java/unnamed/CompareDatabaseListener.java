/*
 * A tree-menu action that takes all its behaviour from OpenFileSelectionListener, passing the menu
 * panel up.
 */
package unnamed;

/**
 * The tree menu's "Compare To of a database": the action of OpenFileSelectionListener.
 */
class CompareDatabaseListener extends OpenFileSelectionListener {

    CompareDatabaseListener(final TreeContextMenu panel) {
        super(panel);
    }
}
