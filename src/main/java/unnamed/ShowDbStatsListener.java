/*
 * Only forwards the menu to SplitSelectionListener and inherits all of its behaviour.
 */
package unnamed;

/**
 * The tree menu's "Show DB Statistics": the action of SplitSelectionListener.
 */
class ShowDbStatsListener extends SplitSelectionListener {

    ShowDbStatsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
