/*
 * Adds nothing to ClearSelectionListener2 either; it only gives the folder's entry a class of its
 * own.
 */
package unnamed;

/**
 * The tree menu's "Add Collection of the Collections folder": the action of ClearSelectionListener2.
 */
class AddCollectionListener2 extends ClearSelectionListener2 {

    AddCollectionListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
