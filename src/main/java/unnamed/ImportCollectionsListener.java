/*
 * Menu action that takes all of its behaviour from SearchSelectionListener and the given panel.
 */
package unnamed;

/**
 * The tree menu's "Import Collections into a database": the action of SearchSelectionListener.
 */
class ImportCollectionsListener extends SearchSelectionListener {

    ImportCollectionsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
