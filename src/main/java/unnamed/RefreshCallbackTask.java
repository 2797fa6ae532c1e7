/*
 * Runs on the UI thread to give the refresh task's callback its original connection and the
 * refresh outcome.
 */
package unnamed;

class RefreshCallbackTask implements Runnable
{
  final DatabaseConnection conn;
  final RefreshTask task;

  RefreshCallbackTask(RefreshTask task, DatabaseConnection conn)
  {
    this.task = task;
    this.conn = conn;
  }

  @Override
  public void run()
  {
    task.callback.onResult(task.existing, conn);
  }
}
