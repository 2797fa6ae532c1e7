/*
 * Adds nothing: the constructor passes the tree menu to PrintAllSelectionListener, which handles
 * the selection.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of a system collection": the action of PrintAllSelectionListener.
 */
class SystemIntelliShellListener extends PrintAllSelectionListener {

    SystemIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
