/*
 * Tree menu action for a Views folder, running ExportAllSelectionListener's behaviour unchanged.
 */
package unnamed;

/**
 * The tree menu's "Export Views of the Views folder": the action of ExportAllSelectionListener.
 */
class ExportViewsListener extends ExportAllSelectionListener {

    ExportViewsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
