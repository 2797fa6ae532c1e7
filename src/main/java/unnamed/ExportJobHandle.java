/*
 * Receives progress, the server request id and errors from one running job. finish gives the
 * number of documents handled, and by default it reports that number as complete progress.
 */
package unnamed;

/**
 * Follows one running job (an export, import or document operation): progress, the id of its
 * server request, errors, and its end with the number of documents handled.
 */
public interface ExportJobHandle {

	void updateProgress(long done, long total);

	void setRequestId(int requestId);

	void showError(String title, String message);

	/**
	 * Marks the job done; the default reports the count as complete progress.
	 */
	default void finish(int count) {
		// For example, finish(5) reports 5 of 5.
		updateProgress(count, count);
	}
}
