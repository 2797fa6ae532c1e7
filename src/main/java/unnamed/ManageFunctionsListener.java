/*
 * Adds no behaviour to ToggleSelectionListener2; the constructor only hands the tree context menu
 * to the superclass.
 */
package unnamed;

/**
 * The tree menu's "Manage Stored Functions of a database": the action of ToggleSelectionListener2.
 */
class ManageFunctionsListener extends ToggleSelectionListener2 {

    ManageFunctionsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
