/*
 * Runs on the UI thread after a connect fails. It shows an error dialog naming the task's
 * configuration, then calls back with a placeholder built from that configuration.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;

class ConnectErrorNotifier implements Runnable
{
  final ConnectTask task;

  ConnectErrorNotifier(ConnectTask task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    MessageDialog.openError(task.parent, "Connection Error", "Failed to connect to " + task.config);
    task.callback.onResult(task.conn, new DatabaseConnection(task.config, null, null));
  }
}
