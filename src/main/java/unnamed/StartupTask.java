/*
 * Runs once the main window is open: it logs the name and version, connects if the startup setting
 * asks for it, and starts the licence reminders and the update manager. The reminder timer's
 * thread is a daemon, so it does not keep the program running.
 */
package unnamed;

import org.pmw.tinylog.Logger;

/** The work done once the main window is open. */
public class StartupTask extends Task {

	private final ServiceManager services;

	public StartupTask(ServiceManager services) {
		this.services = services;
	}

	@Override
	protected void execute() {
		Logger.info("Started " + AppPaths.getName() + " " + services.getMainWindow().getAppVersion());
		if (AppProperties.INSTANCE.isStartupWithCm()) {
			services.getMainWindow().connect();
		}
		// Licence reminders now and every hour; the update check runs only with a service address.
		new java.util.Timer("License reminders", true).schedule(new NotificationUpdateTask(services.getMainWindow()), 0,
				java.util.concurrent.TimeUnit.HOURS.toMillis(1));
		new UpdateManager(services.getMainWindow());
	}
}
