/*
 * Adds nothing to SelectSelectionListener; the inherited handler does the work.
 */
package unnamed;

/**
 * The tree menu's "Add View of a database": the action of SelectSelectionListener.
 */
class AddViewListener extends SelectSelectionListener {

    AddViewListener(final TreeContextMenu panel) {
        super(panel);
    }
}
