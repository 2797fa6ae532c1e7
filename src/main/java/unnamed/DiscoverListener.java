package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Connects through the seed members and replaces the member list with the servers the cluster
 * reports. The discovery session is closed afterwards.
 */
class DiscoverListener extends SelectionAdapter {
    final ConnectionDialog editor;

    DiscoverListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            this.editor.readWidgets();
        } catch (Exception ex) {
            this.editor.showError(ex);
            return;
        }

        ConnectionInfo info = this.editor.buildConnection();
        ProgressTrackerDialog progress = this.editor.createDialogHelper();
        progress.setTitle("Replica Set Discovery");
        progress.setConnectingTo(info);
        progress.addCancelListener(this.editor.connectionManager::saveAll);

        this.editor.setOkAndTestEnabled(false);
        this.editor.setServerListEnabled(false);
        final Future task = this.editor.connectionManager.runWithReporter(info, progress);
        if (task == null) {
            this.editor.loadServers(null);
            return;
        }

        new NamedDaemonThread(() -> {
            DatabaseConnection connection = null;
            try {
                connection = (DatabaseConnection) task.get();
            } catch (InterruptedException | ExecutionException | CancellationException ex) {
                Logger.debug(ex);
            }

            final DatabaseConnection found = connection;
            Display.getDefault().syncExec(() -> {
                if (this.editor.getShell() != null && !this.editor.getShell().isDisposed()) {
                    this.editor.loadServers(found);
                }
            });
            this.editor.connectionManager.disconnect(found);
        }, "ConnectionDialog::discoverMembers").start();
    }
}
