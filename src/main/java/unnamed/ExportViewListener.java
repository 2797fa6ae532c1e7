/*
 * Tree menu action for exporting views, running ExportSelectionListener2's behaviour unchanged.
 */
package unnamed;

/**
 * The tree menu's "Export View(s)": the action of ExportSelectionListener2.
 */
class ExportViewListener extends ExportSelectionListener2 {

    ExportViewListener(final TreeContextMenu panel) {
        super(panel);
    }
}
