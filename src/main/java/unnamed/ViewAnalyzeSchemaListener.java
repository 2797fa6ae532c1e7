/*
 * Only hands the panel to MoveSelectionListener; every behaviour is inherited.
 */
package unnamed;

/**
 * The tree menu's "Analyze Schema of a view": the action of MoveSelectionListener.
 */
class ViewAnalyzeSchemaListener extends MoveSelectionListener {

    ViewAnalyzeSchemaListener(final TreeContextMenu panel) {
        super(panel);
    }
}
