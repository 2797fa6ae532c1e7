/*
 * Tree-menu listener whose behaviour comes entirely from ZoomInSelectionListener, built on the
 * same TreeContextMenu.
 */
package unnamed;

/**
 * The tree menu's "Refresh Selected Item of a connection": the action of ZoomInSelectionListener.
 */
class RefreshConnectionListener extends ZoomInSelectionListener {

    RefreshConnectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
