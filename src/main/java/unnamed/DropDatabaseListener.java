/*
 * Adds nothing of its own; the tree menu goes to the superclass.
 */
package unnamed;

/**
 * The tree menu's "Drop Database(s)": the action of CutSelectionListener.
 */
class DropDatabaseListener extends CutSelectionListener {

    DropDatabaseListener(final TreeContextMenu panel) {
        super(panel);
    }
}
