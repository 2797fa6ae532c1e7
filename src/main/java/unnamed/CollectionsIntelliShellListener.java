/*
 * A tree-menu action that takes all its behaviour from PrintSelectionListener and only hands the
 * menu panel up.
 */
package unnamed;

/**
 * The tree menu's "Open IntelliShell of the Collections folder": the action of PrintSelectionListener.
 */
class CollectionsIntelliShellListener extends PrintSelectionListener {

    CollectionsIntelliShellListener(final TreeContextMenu panel) {
        super(panel);
    }
}
