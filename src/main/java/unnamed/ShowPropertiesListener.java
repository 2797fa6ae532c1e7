/*
 * Supplies the tree context menu to DuplicateSelectionListener and overrides nothing.
 */
package unnamed;

/**
 * The tree menu's "Show Properties of an index": the action of DuplicateSelectionListener.
 */
class ShowPropertiesListener extends DuplicateSelectionListener {

    ShowPropertiesListener(final TreeContextMenu panel) {
        super(panel);
    }
}
