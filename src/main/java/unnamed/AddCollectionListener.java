/*
 * Adds no behaviour of its own: the inherited ClearSelectionListener2 handles the selection.
 */
package unnamed;

/**
 * The tree menu's "Add Collection of a database": the action of ClearSelectionListener2.
 */
class AddCollectionListener extends ClearSelectionListener2 {

    AddCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
