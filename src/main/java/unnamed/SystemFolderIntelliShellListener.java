/*
 * Adds nothing: the constructor passes the tree menu to PrintSelectionListener, which handles the
 * selection.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of the System folder": the action of PrintSelectionListener.
 */
class SystemFolderIntelliShellListener extends PrintSelectionListener {

    SystemFolderIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
