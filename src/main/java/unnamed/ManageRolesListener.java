/*
 * Adds no behaviour to MergeSelectionListener; the constructor only passes the tree context menu
 * to the superclass.
 */
package unnamed;

/**
 * The tree menu's "Manage Roles of a database": the action of MergeSelectionListener.
 */
class ManageRolesListener extends MergeSelectionListener {

    ManageRolesListener(final TreeContextMenu panel) {
        super(panel);
    }
}
