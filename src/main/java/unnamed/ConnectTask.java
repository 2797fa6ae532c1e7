/*
 * Opens a connection through the manager's connectRaw on a background thread, then hands the
 * outcome back to the SWT display thread. A ConnectionException2 queues ConnectErrorNotifier and
 * success queues ConnectSuccessNotifier. Both notifiers read this task's fields.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

class ConnectTask implements Runnable
{
  final ConnectionInfo config;
  final Shell parent;
  final ConnectionCallback callback;
  final DatabaseConnection conn;

  final ConnectionManager manager;

  ConnectTask(ConnectionManager manager, ConnectionInfo config, Shell parent, ConnectionCallback callback, DatabaseConnection existing)
  {
    this.manager = manager;
    this.config = config;
    this.parent = parent;
    this.callback = callback;
    this.conn = existing;
  }

  @Override
  public void run()
  {
    DatabaseConnection newConn = null;
    try
    {
      newConn = manager.connectRaw(config);
    }
    catch (ConnectionException2 e)
    {
      parent.getDisplay().asyncExec(new ConnectErrorNotifier(this));
      // Returning here keeps the success notifier from also being queued after a failure.
      return;
    }
    parent.getDisplay().asyncExec(new ConnectSuccessNotifier(this, newConn));
  }
}
