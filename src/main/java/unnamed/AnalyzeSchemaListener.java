/*
 * Adds nothing of its own: all behavior comes from MoveSelectionListener, built on the given
 * TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Analyze Schema of a collection": the action of MoveSelectionListener.
 */
class AnalyzeSchemaListener extends MoveSelectionListener {

    AnalyzeSchemaListener(final TreeContextMenu panel) {
        super(panel);
    }
}
