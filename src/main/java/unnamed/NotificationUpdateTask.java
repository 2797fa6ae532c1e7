/*
 * Timer task that refreshes the license message shown on the main window.
 */
package unnamed;

import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class NotificationUpdateTask extends TimerTask {

    final MainWindow area;

    NotificationUpdateTask(final MainWindow area) {
        this.area = area;
    }

    @Override
    public void run() {
        // Logs instead of rethrowing, since an exception escaping run would end the Timer's thread
        // and stop every later run.
        try {
            area.showLicenseMessage();
        } catch (final Throwable t) {
            Logger.error(t, "Failed to update the notification area.");
        }
    }
}
