/*
 * Menu action that takes all of its behaviour from SearchSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Import Collections into the System folder": the action of SearchSelectionListener.
 */
class ImportSystemFolderListener extends SearchSelectionListener {

    ImportSystemFolderListener(final TreeContextMenu panel) {
        super(panel);
    }
}
