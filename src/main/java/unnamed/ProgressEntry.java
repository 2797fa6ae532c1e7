/*
 * One named step of a tracked task, with its outcome. success stays null until setSuccess is
 * called, and that is what isDone tests; an error can be set alongside it. The fields are
 * volatile, so a result set on a worker thread is seen by the UI thread that reads it.
 */
package unnamed;

/**
 * One step of a tracked task. It is pending until a result is set.
 */
public class ProgressEntry {
	final ProgressReporter tracker;
	final String taskName;
	private volatile Boolean success;
	private volatile Throwable error;

	ProgressEntry(ProgressReporter tracker, String taskName) {
		this.tracker = tracker;
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}

	public ProgressEntry setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public ProgressEntry setError(Throwable error) {
		this.error = error;
		return this;
	}

	public boolean isDone() {
		return success != null;
	}

	public boolean isSuccess() {
		return Boolean.TRUE.equals(success);
	}

	public Throwable getError() {
		return error;
	}
}
