/*
 * Adds no behaviour of its own; the tree menu panel goes to ExportAllSelectionListener, which does
 * the work.
 */
package unnamed;

/**
 * The tree menu's "Export Collections of the Collections folder": the action of ExportAllSelectionListener.
 */
class ExportCollectionsFolderListener extends ExportAllSelectionListener {

    /**
     * Passes the menu panel unchanged to the superclass.
     */
    ExportCollectionsFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
