/*
 * Adds nothing to RedoSelectionListener but a constructor that passes the tree context menu on.
 */
package unnamed;

/**
 * The tree menu's "Show Current Operations of a connection": the action of RedoSelectionListener.
 */
class ConnectionOperationsListener extends RedoSelectionListener {

    ConnectionOperationsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
