/*
 * Adds no behaviour of its own: the constructor only hands the menu to ShowSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Show Collection Statistics of all collections of a database": the action of ShowSelectionListener.
 */
class ShowCollStatsListener extends ShowSelectionListener {

    ShowCollStatsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
