/*
 * Adds nothing to SelectSelectionListener; it only passes the panel to the inherited constructor.
 */
package unnamed;

/**
 * The tree menu's "Add View Here of a system collection": the action of SelectSelectionListener.
 */
class AddViewHereListener2 extends SelectSelectionListener {

    AddViewHereListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
