/*
 * Tree-menu listener whose behaviour comes entirely from ZoomOutSelectionListener, built on the
 * same TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Refresh Selected Item of the Collections folder": the action of ZoomOutSelectionListener.
 */
class RefreshCollectionsFolderListener extends ZoomOutSelectionListener {

    RefreshCollectionsFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
