/*
 * Adds no behaviour to InvertSelectionListener; the constructor only passes the tree context menu
 * to the superclass.
 */
package unnamed;

/**
 * The tree menu's "Manage Users of a database": the action of InvertSelectionListener.
 */
class ManageUsersListener extends InvertSelectionListener {

    ManageUsersListener(final TreeContextMenu panel) {
        super(panel);
    }
}
