/*
 * Creates Job handles and keeps them in a list until release removes them. A Job stores its
 * progress, request id and last error in volatile fields and passes each one on to its parent
 * handle when there is one. finish and showError then call the success or failure function with
 * one line of text. finish decides between the two by the sign of the count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Creates the handles of running jobs and keeps those not yet released. A handle forwards its
 * progress to a parent handle (the panel that started the job) and calls the success handler when
 * finished, or the failure handler on an error, with a line of text.
 */
public class ExportJobManager {
	/**
	 * The synchronized list lets jobs be added and released from different threads.
	 */
	private final List<ExportJobHandle> active = Collections.synchronizedList(new ArrayList<>());

	public ExportJobHandle createMonitor(ExportJobHandle parent, Function success, Function failure, String name,
			int options, String... info) {
		// The options argument is not stored in the Job.
		Job job = new Job(parent, success, failure, name, info);
		active.add(job);
		// The info strings are joined with commas for the log, e.g. "Export: db, coll".
		Logger.info("{0}: {1}", name, String.join(", ", info));
		return job;
	}

	/**
	 * Null is ignored, so a job that was never created can be released.
	 */
	public void release(ExportJobHandle handle) {
		if (handle != null) {
			// Job does not override equals, so removal is by identity; a handle not in the list is
			// ignored.
			active.remove(handle);
		}
	}

	static class Job implements ExportJobHandle {
		private final ExportJobHandle parent;
		private final Function success;
		private final Function failure;
		final String name;
		final String[] info;
		volatile long done;
		volatile long total;
		/**
		 * Stays -1 until setRequestId is called.
		 */
		volatile int requestId = -1;
		volatile String error;
		volatile boolean finished;

		Job(ExportJobHandle parent, Function success, Function failure, String name, String[] info) {
			this.parent = parent;
			this.success = success;
			this.failure = failure;
			this.name = name;
			this.info = info;
		}

		@Override
		public void updateProgress(long done, long total) {
			// Progress is stored before it is forwarded, so the Job's own fields match what the
			// parent was told.
			this.done = done;
			this.total = total;
			if (parent != null) {
				parent.updateProgress(done, total);
			}
		}

		/** The handle the job reports to (a results panel), or null. */
		ExportJobHandle getParent() {
			return parent;
		}

		@Override
		public void setRequestId(int requestId) {
			this.requestId = requestId;
			if (parent != null) {
				parent.setRequestId(requestId);
			}
		}

		@Override
		public void showError(String title, String message) {
			this.error = message;
			Logger.warn("{0}: {1}", title, message);
			if (parent != null) {
				// Without a parent, an error dialog opens only on the UI thread, where
				// Display.getCurrent is not null; on other threads the error is only logged and
				// stored.
				parent.showError(title, message);
			} else if (Display.getCurrent() != null) {
				MessageDialogs.openError(Display.getCurrent().getActiveShell(), title, message);
			}
			// The failure function gets the message whether or not a parent exists.
			if (failure != null) {
				failure.apply(message);
			}
		}

		@Override
		public void finish(int count) {
			// The flag is set before the handlers run, so a handler sees the job as finished.
			finished = true;
			// A negative count means failure and reports progress 0 of 0 rather than a negative
			// value.
			updateProgress(Math.max(count, 0), Math.max(count, 0));
			// For example, finish(12) on the job "Export" gives "Export: 12 document(s)", and
			// finish(-1) gives "Export: failed".
			String text = count >= 0 ? name + ": " + count + " document(s)" : name + ": failed";
			Logger.info(text);
			// Only the function matching the sign of the count runs, and a null function is
			// skipped.
			if (count >= 0 && success != null) {
				success.apply(text);
			} else if (count < 0 && failure != null) {
				failure.apply(text);
			}
		}
	}
}
