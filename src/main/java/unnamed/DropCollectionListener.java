/*
 * Adds no behaviour: construction only passes the tree menu to the superclass.
 */
package unnamed;

/**
 * The tree menu's "Drop Collection(s)": the action of SelectAllSelectionListener.
 */
class DropCollectionListener extends SelectAllSelectionListener {

    DropCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
