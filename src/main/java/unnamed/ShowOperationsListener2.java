/*
 * Only hands the tree context menu to UndoAllSelectionListener and overrides nothing.
 */
package unnamed;

/**
 * The tree menu's "Show Current Operations of a system collection": the action of UndoAllSelectionListener.
 */
class ShowOperationsListener2 extends UndoAllSelectionListener {

    ShowOperationsListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
