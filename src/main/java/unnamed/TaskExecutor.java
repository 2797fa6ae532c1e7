/*
 * Queues tasks on a single thread made by NamedThreadFactory, so they run one at a time in the
 * order submitted. submit returns the Future, which can be used to wait for or cancel a task.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks one after another on a daemon thread, so a check never blocks the UI thread and
 * never keeps the process alive.
 */
public class TaskExecutor {

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TaskExecutor"));

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
