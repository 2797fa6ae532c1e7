/*
 * Adds nothing: the constructor passes the tree menu to PrintPreviewSelectionListener, which
 * handles the selection.
 */
package unnamed;

/**
 * The tree menu's "Open Aggregation Screen of a system collection": the action of PrintPreviewSelectionListener.
 */
class SystemAggregationListener extends PrintPreviewSelectionListener {

    SystemAggregationListener(final TreeContextMenu panel) {
        super(panel);
    }
}
