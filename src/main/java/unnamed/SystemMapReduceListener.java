/*
 * Adds nothing: the constructor passes the tree menu to ZoomSelectionListener, which handles the
 * selection.
 */
package unnamed;

/**
 * The tree menu's "Open Map-Reduce of a system collection": the action of ZoomSelectionListener.
 */
class SystemMapReduceListener extends ZoomSelectionListener {

    SystemMapReduceListener(final TreeContextMenu panel) {
        super(panel);
    }
}
