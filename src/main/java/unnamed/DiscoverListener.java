/*
 * Reuses the connection-test flow of TestConnectionListener for discovery. start launches the work
 * with a progress reporter and disables the server list. finished hands the connection it found
 * back to the dialog's server list.
 */
package unnamed;

import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Display;

/**
 * Connects through the seed members and replaces the member list with the servers the cluster
 * reports. The discovery session is closed afterwards.
 */
class DiscoverListener extends TestConnectionListener {

    DiscoverListener(ConnectionDialog editor) {
        super(editor);
        this.threadName = "ConnectionDialog::discoverMembers";
    }

    @Override
    Future start(ConnectionInfo info, ProgressTrackerDialog progress) {
        progress.setTitle("Replica Set Discovery");
        this.editor.setServerListEnabled(false);
        final Future task = this.editor.connectionManager.runWithReporter(info, progress);
        // A null task means nothing was started, so the list is reloaded with null at once instead
        // of waiting for finished.
        if (task == null) {
            this.editor.loadServers(null);
        }
        return task;
    }

    @Override
    void finished(DatabaseConnection found) {
        // syncExec runs on the UI thread and waits, so the dialog is updated before disconnect
        // runs; a disposed dialog is skipped.
        Display.getDefault().syncExec(() -> {
            if (this.editor.getShell() != null && !this.editor.getShell().isDisposed()) {
                this.editor.loadServers(found);
            }
        });
        this.editor.connectionManager.disconnect(found);
    }
}
