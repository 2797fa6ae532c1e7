/*
 * A tree-menu action that takes all its behaviour from UndoAllSelectionListener and only hands the
 * menu panel up.
 */
package unnamed;

/**
 * The tree menu's "Show Current Operations of a collection": the action of UndoAllSelectionListener.
 */
class CollectionOperationsListener extends UndoAllSelectionListener {

    CollectionOperationsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
