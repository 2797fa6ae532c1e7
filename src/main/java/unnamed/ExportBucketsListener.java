/*
 * Adds nothing to ExportAllSelectionListener; it only gives the buckets-folder menu entry its own
 * name.
 */
package unnamed;

/**
 * The tree menu's "Export Buckets of the GridFS Buckets folder": the action of ExportAllSelectionListener.
 */
class ExportBucketsListener extends ExportAllSelectionListener {

    ExportBucketsListener(final TreeContextMenu panel) {
        super(panel);
    }
}
