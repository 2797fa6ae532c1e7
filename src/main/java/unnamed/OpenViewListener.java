/*
 * Tree menu listener type for Open View, with all behaviour inherited from
 * FitWidthSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Open View": the action of FitWidthSelectionListener.
 */
class OpenViewListener extends FitWidthSelectionListener {

    OpenViewListener(final TreeContextMenu panel) {
        super(panel);
    }
}
