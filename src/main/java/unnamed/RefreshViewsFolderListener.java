/*
 * Tree-menu listener that takes all its behaviour from ZoomResetSelectionListener, passing the
 * TreeContextMenu on.
 */
package unnamed;

/**
 * The tree menu's "Refresh Selected Item of the Views folder": the action of ZoomResetSelectionListener.
 */
class RefreshViewsFolderListener extends ZoomResetSelectionListener {

    RefreshViewsFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
