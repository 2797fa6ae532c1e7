/*
 * Both runAsync overloads go through start, which captures the caller's Display, runs the task on
 * a NamedDaemonThread and passes the outcome back through asyncExec: null on success, an error
 * message on failure. submit differs: it reports only failures, and calls the callback on the
 * worker thread itself.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Runs work on its own thread and reports back on the UI thread of the caller (when the caller is
 * on one), so the reply may touch widgets.
 */
public class BackgroundTaskRunner {

	/**
	 * Runs the task in the background; then calls the syncer with null after success, or with the
	 * error message after a failure.
	 */
	public static void runAsync(Runnable task, Function<String, ?> syncer) {
		start(task, message -> {
			// A null syncer is allowed; the task still runs and its outcome is only logged.
			if (syncer != null) {
				syncer.apply(message);
			}
		});
	}

	/**
	 * Runs the task in the background; a failure's message goes to the failure consumer.
	 */
	public static void runAsync(Runnable task, Consumer onFailure) {
		start(task, message -> {
			// Success stays silent here: only a non-null message reaches the consumer.
			if (message != null && onFailure != null) {
				onFailure.accept(message);
			}
		});
	}

	/**
	 * Runs the task on its own thread (named threadName, or after the task's class when null); an
	 * exception it throws goes to the callback as a failure.
	 */
	public static void submit(BackgroundTask task, String threadName, TaskCallback callback) {
		new NamedDaemonThread(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				Logger.warn(t, "Background task failed");
				// A Throwable without a message falls back to toString, so a failure never reaches
				// the callback as null.
				callback.fail(t.getMessage() != null ? t.getMessage() : t.toString());
			}
		}, threadName != null ? threadName : task.getClass().getSimpleName()).start();
	}

	private static void start(Runnable task, Consumer<String> reply) {
		// Read on the calling thread: getCurrent gives null off a UI thread, and the reply then
		// runs on the worker thread.
		final Display display = Display.getCurrent();
		Runnable work = () -> {
			String message = null;
			try {
				task.run();
			} catch (Throwable t) {
				Logger.warn(t, "Background task failed");
				message = t.getMessage() != null ? t.getMessage() : t.toString();
			}
			final String result = message;
			// A display disposed meanwhile can no longer take asyncExec, so the reply is then
			// given directly on the worker thread.
			if (display != null && !display.isDisposed()) {
				display.asyncExec(() -> reply.accept(result));
			} else {
				reply.accept(result);
			}
		};
		new NamedDaemonThread(work, "BackgroundTaskRunner").start();
	}
}
