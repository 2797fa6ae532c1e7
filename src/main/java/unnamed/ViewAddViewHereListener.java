/*
 * Only passes the panel to SelectSelectionListener and keeps its behaviour unchanged.
 */
package unnamed;

/**
 * The tree menu's "Add View Here of a view": the action of SelectSelectionListener.
 */
class ViewAddViewHereListener extends SelectSelectionListener {

    ViewAddViewHereListener(final TreeContextMenu panel) {
        super(panel);
    }
}
