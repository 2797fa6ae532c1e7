/*
 * Adds nothing to SelectSelectionListener; the inherited handler runs for this entry.
 */
package unnamed;

/**
 * The tree menu's "Add View Here of a collection": the action of SelectSelectionListener.
 */
class AddViewHereListener extends SelectSelectionListener {

    AddViewHereListener(final TreeContextMenu panel) {
        super(panel);
    }
}
