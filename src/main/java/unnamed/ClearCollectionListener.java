/*
 * A ClearAllSelectionListener bound to a tree context menu, adding no behavior of its own.
 */
package unnamed;

/**
 * The tree menu's "Clear Collection(s)": the action of ClearAllSelectionListener.
 */
class ClearCollectionListener extends ClearAllSelectionListener {

    ClearCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
