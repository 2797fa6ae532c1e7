/*
 * Adds nothing to InsertSelectionListener; it only passes the panel to the inherited constructor.
 */
package unnamed;

/**
 * The tree menu's "Add Index of a collection": the action of InsertSelectionListener.
 */
class AddIndexListener2 extends InsertSelectionListener {

    AddIndexListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
