/*
 * A tree-menu action that takes all its behaviour from ReplaceSelectionListener and only hands the
 * menu panel up.
 */
package unnamed;

/**
 * The tree menu's "Show Collection Statistics of a collection": the action of ReplaceSelectionListener.
 */
class CollectionStatsListener extends ReplaceSelectionListener {

    CollectionStatsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
