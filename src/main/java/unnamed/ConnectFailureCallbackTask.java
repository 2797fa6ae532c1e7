/*
 * Reports a canceled connect to the callback on the UI thread. It passes the original connection
 * and a new DatabaseConnection built from info, with null for the other two arguments.
 */
package unnamed;

class ConnectFailureCallbackTask implements Runnable
{
  final ConnectionCallback callback;
  final DatabaseConnection conn;
  final ConnectionInfo info;

  final ConnectionManager manager;

  ConnectFailureCallbackTask(ConnectionManager manager, ConnectionCallback callback, DatabaseConnection conn, ConnectionInfo info)
  {
    this.manager = manager;
    this.callback = callback;
    this.conn = conn;
    this.info = info;
  }

  @Override
  public void run()
  {
    // connectAsync builds this task only when authenticate returned null, so info, and therefore
    // the new connection's configuration, is null there.
    callback.onResult(conn, new DatabaseConnection(info, null, null));
  }
}
