/*
 * Adds nothing to ExportSelectionListener2; only the collection menu entry differs.
 */
package unnamed;

/**
 * The tree menu's "Export Collection(s)": the action of ExportSelectionListener2.
 */
class ExportCollectionListener extends ExportSelectionListener2 {

    ExportCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
