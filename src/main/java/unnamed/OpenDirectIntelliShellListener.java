/*
 * Adds nothing of its own: the tree menu goes to PrintSelectionListener, whose action runs
 * unchanged here.
 */
package unnamed;

/**
 * The tree menu's "Open Direct IntelliShell of a replica set member": the action of PrintSelectionListener.
 */
class OpenDirectIntelliShellListener extends PrintSelectionListener {

    OpenDirectIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
