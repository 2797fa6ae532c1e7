/*
 * Menu action that takes all its behaviour from SearchNextSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Import Data into a collection": the action of SearchNextSelectionListener.
 */
class ImportDataListener extends SearchNextSelectionListener {

    ImportDataListener(final TreeContextMenu panel) {
        super(panel);
    }
}
