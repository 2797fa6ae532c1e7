/*
 * Adds nothing to UndoSelectionListener and only passes the tree context menu on.
 */
package unnamed;

/**
 * The tree menu's "Copy Collection(s)": the action of UndoSelectionListener.
 */
class CopyCollectionListener extends UndoSelectionListener {

    CopyCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
