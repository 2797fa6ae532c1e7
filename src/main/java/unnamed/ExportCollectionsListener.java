/*
 * Adds no behaviour of its own; the tree menu panel goes straight to ExportAllSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Export Collections of a database": the action of ExportAllSelectionListener.
 */
class ExportCollectionsListener extends ExportAllSelectionListener {

    ExportCollectionsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
