/*
 * Names the tree menu's Map-Reduce listener; all behaviour comes from ZoomSelectionListener and
 * the menu passed in.
 */
package unnamed;

/**
 * The tree menu's "Open Map-Reduce of a collection": the action of ZoomSelectionListener.
 */
class OpenMapReduceListener extends ZoomSelectionListener {

    OpenMapReduceListener(final TreeContextMenu panel) {
        super(panel);
    }
}
