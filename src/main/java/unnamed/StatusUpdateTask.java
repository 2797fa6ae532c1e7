/*
 * Stores a comparison status as the listener's prefix, then shows it on the tab's label.
 */
package unnamed;

/**
 * Shows a comparison's new status on the tab's working panel; later progress lines start with it.
 * Runs on the UI thread.
 */
class StatusUpdateTask implements Runnable {

    final ComparisonProgressListener listener;
    final String status;

    StatusUpdateTask(ComparisonProgressListener listener, String status) {
        this.listener = listener;
        this.status = status;
    }

    @Override
    public void run() {
        // The prefix is stored before the disposal check, so it changes even when the tab is gone;
        // setText on a disposed widget would throw.
        listener.prefix = status;
        if (listener.tab.isDisposed() || listener.tab.statusLabel.isDisposed()) {
            return;
        }
        listener.tab.statusLabel.setText(status);
    }
}
