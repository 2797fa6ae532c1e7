/*
 * Tree menu action for exporting system collections, running ExportSelectionListener2's behaviour
 * unchanged.
 */
package unnamed;

/**
 * The tree menu's "Export system collection(s)": the action of ExportSelectionListener2.
 */
class ExportSystemCollectionListener extends ExportSelectionListener2 {

    ExportSystemCollectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
