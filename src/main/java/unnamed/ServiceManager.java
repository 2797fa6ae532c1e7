package unnamed;

/**
 * The services the main window and its panels share. AppRunner starts them after the main window
 * exists and disposes them after its event loop ends.
 */
public class ServiceManager {

	private MainWindow mainWindow;

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	public void start() {
		mainWindow.controller = this;
	}

	/** The services handed to the main window's panels and start-up work. */
	public ServiceManager getServices() {
		return this;
	}

	public void dispose() {
		mainWindow.controller = null;
	}
}
