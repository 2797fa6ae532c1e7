/*
 * Menu action that takes all its behaviour from SearchSelectionListener.
 */
package unnamed;

/**
 * The tree menu's "Import into a connection": the action of SearchSelectionListener.
 */
class ImportConnectionListener extends SearchSelectionListener {

    ImportConnectionListener(final TreeContextMenu panel) {
        super(panel);
    }
}
