/*
 * Listener type for pasting into the Collections folder; PasteSelectionListener supplies all
 * behaviour.
 */
package unnamed;

/**
 * The tree menu's "Paste into the Collections folder": the action of PasteSelectionListener.
 */
class PasteCollectionsListener extends PasteSelectionListener {

    PasteCollectionsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
