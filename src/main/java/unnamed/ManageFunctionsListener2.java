/*
 * Adds no behaviour to ToggleSelectionListener2; the constructor only passes the tree context menu
 * on to the superclass.
 */
package unnamed;

/**
 * The tree menu's "Manage Stored Functions of system.js": the action of ToggleSelectionListener2.
 */
class ManageFunctionsListener2 extends ToggleSelectionListener2 {

    ManageFunctionsListener2(final TreeContextMenu panel) {
        super(panel);
    }
}
