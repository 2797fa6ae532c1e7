package unnamed;

/**
 * The tree menu's "Import Views into the Views folder": the action of SearchSelectionListener.
 */
class ImportViewsListener extends SearchSelectionListener {

    ImportViewsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
