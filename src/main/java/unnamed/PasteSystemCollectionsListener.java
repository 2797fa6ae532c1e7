/*
 * Listener type for pasting into the System folder; PasteSelectionListener supplies all behaviour.
 */
package unnamed;

/**
 * The tree menu's "Paste into the System folder": the action of PasteSelectionListener.
 */
class PasteSystemCollectionsListener extends PasteSelectionListener {

    PasteSystemCollectionsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
