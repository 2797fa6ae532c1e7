/*
 * Adds nothing to PrintSelectionListener: the constructor only hands the tree's context menu panel
 * on to it.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of a database": the action of PrintSelectionListener.
 */
class DatabaseIntelliShellListener extends PrintSelectionListener {

    DatabaseIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
