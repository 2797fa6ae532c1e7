package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Connects once with the settings in the dialog, shows the steps in a progress dialog and closes
 * the test session again.
 */
class TestConnectionListener extends SelectionAdapter {
    final ConnectionDialog editor;

    TestConnectionListener(ConnectionDialog editor) {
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
        progress.setTitle("Test Connection");
        progress.setConnectingTo(info);
        progress.addCancelListener(this.editor.connectionManager::saveAll);
        progress.addCloseListener(() -> {
            if (this.editor.getShell() != null && !this.editor.getShell().isDisposed()) {
                this.editor.setOkAndTestEnabled(true);
            }
        });

        this.editor.setOkAndTestEnabled(false);
        final Future task = this.editor.connectionManager.runActionWithReporter(info, ConnectMode.TEST_CONNECTION, progress);
        if (task == null) {
            this.editor.setOkAndTestEnabled(true);
            return;
        }

        new NamedDaemonThread(() -> {
            DatabaseConnection connection = null;
            try {
                connection = (DatabaseConnection) task.get();
            } catch (InterruptedException | ExecutionException | CancellationException ex) {
                Logger.debug(ex);
            }
            // a test session is not kept
            this.editor.connectionManager.disconnect(connection);
        }, "ConnectionDialog::testConnection").start();
    }
}
