/*
 * Listener type for pasting into a database; PasteSelectionListener supplies all behaviour.
 */
package unnamed;

/**
 * The tree menu's "Paste into a database": the action of PasteSelectionListener.
 */
class PasteItemListener extends PasteSelectionListener {

    PasteItemListener(final TreeContextMenu panel) {
        super(panel);
    }
}
