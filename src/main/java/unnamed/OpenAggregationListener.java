/*
 * Only passes the tree menu to PrintPreviewSelectionListener, whose action it uses unchanged.
 */
package unnamed;

/**
 * The tree menu's "Open Aggregation Screen of a collection": the action of PrintPreviewSelectionListener.
 */
class OpenAggregationListener extends PrintPreviewSelectionListener {

    OpenAggregationListener(final TreeContextMenu panel) {
        super(panel);
    }
}
