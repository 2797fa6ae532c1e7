/*
 * Behaviour comes wholly from the superclass, which receives the tree menu.
 */
package unnamed;

/**
 * The tree menu's "Drop Index(es)": the action of CopySelectionListener.
 */
class DropIndexListener extends CopySelectionListener {

    DropIndexListener(final TreeContextMenu panel) {
        super(panel);
    }
}
