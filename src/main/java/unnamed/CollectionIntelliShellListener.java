/*
 * A tree-menu action that takes all its behaviour from PrintAllSelectionListener and only hands
 * the menu panel up.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of a collection": the action of PrintAllSelectionListener.
 */
class CollectionIntelliShellListener extends PrintAllSelectionListener {

    CollectionIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
