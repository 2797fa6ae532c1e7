/*
 * Runs a file import as a cancellable job. cancel() sets a flag that onDocument checks before each
 * write. run() wraps the inherited import to track started and finished state and to report the
 * outcome to the listener. Progress is the inherited read offset measured against fileLength.
 */
package unnamed;

public class CancellableDocumentImporter extends DocumentImporter implements ImportJob, Runnable  {

	private boolean cancel;
	private ImportStatus status;
	private boolean started;
	private boolean finished;
	private long importedCount;
	private ImportListener listener;

	public CancellableDocumentImporter(String path, ImportOptions options, DatabaseConnection connectionProvider, String database, String collection, 
			IdConflictPolicy writeMode) {
		super(path, options, connectionProvider, database, collection, writeMode);
		cancel = false;
		importedCount = 0;
		status = new DefaultImportStatus(null, null, null);
	}
	

	public void setListener(ImportListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean hasStarted() {
		return started;
	}
	
	@Override
	public boolean isFinished() {
		return finished;
	}
	
	@Override
	public void cancel() {
		cancel = true;
	}
	
	@Override
	public long getCompletedCount() {
		return getOffset();
	}
	
	@Override
	public long getTotalCount() {
		return fileLength;
	}
	
	@Override
	public void run() {
		try {
			started = true;
			finished = false;
			super.run();
			// Also reached when the inherited connect step fails, because that path returns
			// normally with zero documents counted.
			status.setCount((int)importedCount);
			listener.onImportFinished(status);
		}
		catch(Exception e) {
			// onDocument's InterruptedException is passed on undeclared through super.run()
			if (e instanceof InterruptedException) {
				// A cancellation was already reported by onDocument, so only an interruption
				// caused by a failed write is reported here.
				if (!cancel) {
					listener.onImportFailed(status, e.getMessage(), false);
				}
			}
			else if (listener != null) {
				listener.onImportFailed(status, e.getMessage(), false);
			}
		}
		finally {
			finished = true;
			started = false;
		}
	}

	@Override
	protected void onDocument(Document2 document) throws InterruptedException {
		if (!cancel) {
			super.onDocument(document);
			++importedCount;
		}
		else {
			// Reported once; the exception then unwinds the import so that no further documents
			// are written.
			listener.onImportCancelled(status);
			throw new InterruptedException("Import has been cancelled");
		}
	}


}
