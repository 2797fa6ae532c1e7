/*
 * Handles the dialog's test button. It reads the widgets, builds connection settings, opens a
 * progress dialog and disables OK and Test while the connection task runs. A daemon thread waits
 * on the task's Future and passes the resulting connection, or null on failure or cancellation, to
 * finished. start and finished are overridable steps, and threadName names the waiting thread, so
 * a subclass can run a different task and act on its result.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Connects once with the settings in the dialog, shows the steps in a progress dialog and closes
 * the test session again. The Discover button does the same with another task and ending.
 */
class TestConnectionListener extends SelectionAdapter {
    final ConnectionDialog editor;

    /** The name of the thread that waits for the task. */
    String threadName = "ConnectionDialog::testConnection";

    TestConnectionListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            // Unreadable input shows an error and returns before any task or dialog is started.
            this.editor.readWidgets();
        } catch (Exception ex) {
            this.editor.showError(ex);
            return;
        }

        ConnectionInfo info = this.editor.buildConnection();
        ProgressTrackerDialog progress = this.editor.createDialogHelper();
        progress.setConnectingTo(info);
        progress.addCancelListener(this.editor.connectionManager::cancelConnectTasks);
        this.editor.setOkAndTestEnabled(false);
        final Future task = start(info, progress);
        // No task means start has already re-enabled the buttons, so there is nothing to wait for.
        if (task == null) {
            return;
        }

        // Future.get blocks, so the wait happens on its own thread instead of the UI thread.
        new NamedDaemonThread(() -> {
            DatabaseConnection connection = null;
            try {
                connection = (DatabaseConnection) task.get();
            } catch (InterruptedException | ExecutionException | CancellationException ex) {
                // Failures are only logged here; finished still runs, with null.
                Logger.debug(ex);
            }
            finished(connection);
        }, this.threadName).start();
    }

    /** Titles the progress dialog and starts the task; null when none started. */
    Future start(ConnectionInfo info, ProgressTrackerDialog progress) {
        progress.setTitle("Test Connection");
        // Closing the progress dialog re-enables the buttons, but only while the editor's shell
        // still exists.
        progress.addCloseListener(() -> {
            if (this.editor.getShell() != null && !this.editor.getShell().isDisposed()) {
                this.editor.setOkAndTestEnabled(true);
            }
        });
        final Future task = this.editor.connectionManager.runActionWithReporter(info, ConnectMode.TEST_CONNECTION, progress);
        if (task == null) {
            this.editor.setOkAndTestEnabled(true);
        }
        return task;
    }

    /** In the background: the task's connection, null when it failed. A test session is not kept. */
    void finished(DatabaseConnection connection) {
        // Runs on the waiting thread, not the UI thread.
        this.editor.connectionManager.disconnect(connection);
    }
}
