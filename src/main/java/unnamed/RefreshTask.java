/*
 * Checks on a background thread whether an existing connection is still alive and reconnects from
 * its stored info when it is not. The result is then posted to the default Display's UI thread. A
 * ConnectionException2 from the check counts as disconnected, and a failed reconnect yields null.
 */
package unnamed;

import org.eclipse.swt.widgets.Display;

class RefreshTask implements Runnable
{
  final DatabaseConnection existing;
  final ProgressReporter reporter;
  final ConnectionCallback callback;

  final ConnectionManager manager;

  RefreshTask(ConnectionManager manager, DatabaseConnection existing, ProgressReporter progress, ConnectionCallback callback)
  {
    this.manager = manager;
    this.existing = existing;
    this.reporter = progress;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    boolean connected = false;
    try
    {
      connected = manager.connectionProvider.isConnected(existing, false);
    } catch (ConnectionException2 connectionException2)
    {
      // suppress exception
    }

    DatabaseConnection conn = null;
    if (!connected)
    {
      conn = manager.connectAndCheck(existing.info, reporter);
    }
    conn = connected ? existing : conn;

    Display.getDefault().asyncExec(new RefreshCallbackTask(this, conn));

  }
}
