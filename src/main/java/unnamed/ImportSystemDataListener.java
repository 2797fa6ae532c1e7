/*
 * Menu action that takes all of its behaviour from SearchNextSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Import Data into a system collection": the action of SearchNextSelectionListener.
 */
class ImportSystemDataListener extends SearchNextSelectionListener {

    ImportSystemDataListener(final TreeContextMenu panel) {
        super(panel);
    }
}
