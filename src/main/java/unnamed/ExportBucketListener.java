/*
 * Adds nothing to ExportSelectionListener2; only the menu label differs.
 */
package unnamed;

/**
 * The tree menu's "Export Bucket(s)": the action of ExportSelectionListener2.
 */
class ExportBucketListener extends ExportSelectionListener2 {

    ExportBucketListener(final TreeContextMenu panel) {
        super(panel);
    }
}
