/*
 * Menu action whose whole behaviour comes from SearchSelectionListener, built with the tree
 * context menu.
 */
package unnamed;

/**
 * The tree menu's "Import Collections into the Collections folder": the action of SearchSelectionListener.
 */
class ImportCollectionsFolderListener extends SearchSelectionListener {

    ImportCollectionsFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
