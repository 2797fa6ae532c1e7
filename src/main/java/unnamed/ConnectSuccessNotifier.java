/*
 * On the UI thread, gives the task's callback its original connection together with the newly
 * opened connection.
 */
package unnamed;

class ConnectSuccessNotifier implements Runnable
{
  final DatabaseConnection newConn;
  final ConnectTask task;

  ConnectSuccessNotifier(ConnectTask task, DatabaseConnection newConn)
  {
    this.task = task;
    this.newConn = newConn;
  }

  @Override
  public void run()
  {
    task.callback.onResult(task.conn, newConn);
  }
}
