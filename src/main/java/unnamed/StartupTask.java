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
	}
}
