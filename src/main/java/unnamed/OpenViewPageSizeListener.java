/*
 * Tree menu listener type for opening a view with a custom page size; FitPageSelectionListener
 * supplies all behaviour.
 */
package unnamed;

/**
 * The tree menu's "Open View With Custom Page Size": the action of FitPageSelectionListener.
 */
class OpenViewPageSizeListener extends FitPageSelectionListener {

    OpenViewPageSizeListener(final TreeContextMenu panel) {
        super(panel);
    }
}
