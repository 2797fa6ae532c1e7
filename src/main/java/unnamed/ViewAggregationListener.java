/*
 * Only passes the panel to PrintPreviewSelectionListener and inherits all of its behaviour.
 */
package unnamed;

/**
 * The tree menu's "Open Aggregation Screen of a view": the action of PrintPreviewSelectionListener.
 */
class ViewAggregationListener extends PrintPreviewSelectionListener {

    ViewAggregationListener(final TreeContextMenu panel) {
        super(panel);
    }
}
