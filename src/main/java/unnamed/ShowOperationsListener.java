/*
 * Passes the tree context menu to RedoSelectionListener and inherits everything else.
 */
package unnamed;

/**
 * The tree menu's "Show Current Operations of a database": the action of RedoSelectionListener.
 */
class ShowOperationsListener extends RedoSelectionListener {

    ShowOperationsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
