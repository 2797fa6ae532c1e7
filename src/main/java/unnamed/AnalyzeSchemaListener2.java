/*
 * Adds nothing of its own: all behavior comes from MoveSelectionListener, built on the given
 * TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Analyze Schema of a system collection": the action of MoveSelectionListener.
 */
class AnalyzeSchemaListener2 extends MoveSelectionListener {

    AnalyzeSchemaListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
