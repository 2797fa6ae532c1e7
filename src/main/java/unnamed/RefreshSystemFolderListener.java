/*
 * Tree-menu listener that takes all its behaviour from RefreshSelectionListener3, passing the
 * TreeContextMenu on.
 */
package unnamed;

/**
 * The tree menu's "Refresh Selected Item of the System folder": the action of RefreshSelectionListener3.
 */
class RefreshSystemFolderListener extends RefreshSelectionListener3 {

    RefreshSystemFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
