/*
 * Adds nothing to InsertImageSelectionListener; the inherited handler runs for this entry.
 */
package unnamed;

/**
 * The tree menu's "Add Index of a system collection": the action of InsertImageSelectionListener.
 */
class AddIndexListener extends InsertImageSelectionListener {

    AddIndexListener(final TreeContextMenu panel) {
        super(panel);
    }
}
