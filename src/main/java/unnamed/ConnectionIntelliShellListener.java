/*
 * Adds nothing to PrintSelectionListener but a constructor that passes the tree context menu on.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of a connection": the action of PrintSelectionListener.
 */
class ConnectionIntelliShellListener extends PrintSelectionListener {

    ConnectionIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
