/*
 * Adds nothing of its own: the tree menu goes to NewSelectionListener, whose action runs
 * unchanged.
 */
package unnamed;

/**
 * The tree menu's "Open Direct Connection to a replica set member": the action of NewSelectionListener.
 */
class OpenDirectConnectionListener extends NewSelectionListener {

    OpenDirectConnectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
