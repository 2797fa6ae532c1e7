/*
 * Listener type for pasting into the Views folder; PasteSelectionListener supplies all behaviour.
 */
package unnamed;

/**
 * The tree menu's "Paste into the Views folder": the action of PasteSelectionListener.
 */
class PasteViewsListener extends PasteSelectionListener {

    PasteViewsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
