/*
 * A tree-menu listener whose whole behaviour comes from UndoAllSelectionListener, bound to the
 * given TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Show Current Operations of a view": the action of UndoAllSelectionListener.
 */
class ViewOperationsListener extends UndoAllSelectionListener {

    ViewOperationsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
