/*
 * Passes the tree context menu to ReplaceSelectionListener and inherits all of its handling.
 */
package unnamed;

/**
 * The tree menu's "Show Collection Statistics of a system collection": the action of ReplaceSelectionListener.
 */
class ShowStatisticsListener extends ReplaceSelectionListener {

    ShowStatisticsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
