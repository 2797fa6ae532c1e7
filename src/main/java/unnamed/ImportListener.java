/*
 * Callbacks for one import run. Progress is optional through an empty default, while finish,
 * failure and cancellation must be handled, each with the status holding the count.
 */
package unnamed;

/**
 * Follows a running import: its progress and how it ended, with the status holding the number of
 * documents imported.
 */
public interface ImportListener {

    default void onProgress(long done, long total) {
    }

    void onImportFinished(ImportStatus status);

    /**
     * @param cancelled whether the import failed because it was cancelled
     */
    void onImportFailed(ImportStatus status, String message, boolean cancelled);

    void onImportCancelled(ImportStatus status);
}
