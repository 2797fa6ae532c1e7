/*
 * Listener type for pasting into the GridFS Buckets folder; PasteSelectionListener supplies all
 * behaviour.
 */
package unnamed;

/**
 * The tree menu's "Paste into the GridFS Buckets folder": the action of PasteSelectionListener.
 */
class PasteBucketsListener extends PasteSelectionListener {

    PasteBucketsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
