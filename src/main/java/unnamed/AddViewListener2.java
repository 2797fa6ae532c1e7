/*
 * Adds nothing to SelectSelectionListener; it only gives the folder's entry a class of its own.
 */
package unnamed;

/**
 * The tree menu's "Add View of the Views folder": the action of SelectSelectionListener.
 */
class AddViewListener2 extends SelectSelectionListener {

    AddViewListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
