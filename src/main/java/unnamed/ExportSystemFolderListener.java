/*
 * Tree menu action for the System folder's collections, running ExportAllSelectionListener's
 * behaviour unchanged.
 */
package unnamed;

/**
 * The tree menu's "Export Collections of the System folder": the action of ExportAllSelectionListener.
 */
class ExportSystemFolderListener extends ExportAllSelectionListener {

    ExportSystemFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
