package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Progress reporter that puts each task status update on a queue.
 */
public class QueueProgressTracker implements ProgressReporter 
{
  /**
   * Unbounded. setStatus and report each add an entry, so one entry object can be queued twice.
   */
  private final BlockingQueue queue = new LinkedBlockingQueue();
  /**
   * Keyed by task name; reusing a name replaces the earlier entry.
   */
  private Map entries= Collections.synchronizedMap(new HashMap());
  private ProgressEntry current = null;

  BlockingQueue getQueue()
  {
    return queue;
  }

  @Override
  public void setStatus(String taskName) {
	ProgressEntry e = new ProgressEntry(this, taskName);
	entries.put(taskName, e);
	queue.add(e);
	current = e;
  }


  /**
   * Returns the name of the current task, null if no task has begun.
   * 
   * @return current task name
   */
  @Override
  public String getTaskName()
  {
    return current != null ? current.taskName : null;
  }

  /**
   * Notify the tracking of the success or failure of a task, identified by name.
   * @param taskName name of task
   * @param isSuccessful false if failed, true otherwise
   * @param reason (optional) throwable providing detail
   */
  @Override
  public void report(String taskName, boolean isSuccessful, Throwable reason) {
	// A null name is ignored. Any other name must first have been passed to setStatus.
	if (taskName == null) {
		return;
	}
	ProgressEntry e = (ProgressEntry) entries.get(taskName);
	// Changes the entry already queued by setStatus, so consumers holding it see the update.
	e.setSuccess(isSuccessful).setError(reason);
	queue.add(e);
  }

/**
 * Does nothing.
 */
@Override
public void done() {
	
}
}
