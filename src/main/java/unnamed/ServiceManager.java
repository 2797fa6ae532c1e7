/*
 * Holds the application-wide services that panels reach through PanelServices, and ties them to
 * the main window. setMainWindow must come before start, which points the window's controller back
 * here and creates the ConnectionManager. Until start runs, getModel and getConnectionManager
 * return null. The function store, job runner, export manager and exporter are created with this
 * object and live as long as it does.
 */
package unnamed;

/**
 * The services the main window and its panels share. AppRunner starts them after the main window
 * exists and disposes them after its event loop ends.
 */
public class ServiceManager implements PanelServices {

	private MainWindow mainWindow;

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	/**
	 * Throws a NullPointerException if setMainWindow has not been called first.
	 */
	public void start() {
		mainWindow.controller = this;
		connectionManager = new ConnectionManager(new MongoDbConnector());
	}

	private ConnectionManager connectionManager;

	/** The saved connections, the connection manager dialog and connecting. */
	public ConnectionManager getModel() {
		return connectionManager;
	}

	/** Closes the connection and takes it out of the connection tree. */
	public void disconnect(DatabaseConnection connection) {
		connectionManager.disconnect(connection);
		mainWindow.removeConnection(connection);
	}

	/** Refresh All: reads the connection's databases, and those already read, again into the tree. */
	public void refreshConnection(DatabaseConnection connection, Object node) {
		// When the connection has no root node in the tree, the call does nothing.
		ConnectionNode root = mainWindow.connectionTree.findConnection(connection);
		if (root != null) {
			root.refresh();
		}
	}

	/** The services handed to the main window's panels and start-up work. */
	public ServiceManager getServices() {
		return this;
	}

	private final ExecutionHandler executionHandler = new JsFunctionStore();

	/** Reads and writes the databases' stored functions. */
	public ExecutionHandler getExecutionHandler() {
		return executionHandler;
	}

	private final JobRunner jobRunner = new JobRunner();

	/** Runs map-reduce jobs. */
	public JobRunner getJobRunner() {
		return jobRunner;
	}

	private final ExportJobManager operationFactory = new ExportJobManager();

	private final CollectionExporter documentService = new CollectionExporter();

	/** The saved connections (the same as getModel). */
	@Override
	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/** Creates and keeps the handles of running document jobs. */
	@Override
	public ExportJobManager getOperationFactory() {
		return operationFactory;
	}

	/** Reads and changes documents for the results panels. */
	@Override
	public CollectionExporter getDocumentService() {
		return documentService;
	}

	/** The results views' display settings. */
	@Override
	public AppProperties getViewOptions() {
		return AppProperties.INSTANCE;
	}

	/** The shell tab's editor style: code completion on the session's connection and database. */
	public ShellStyle createStyle(ShellSettings settings) {
		// Each style gets its own completion source, bound to the given settings. Its
		// getCompletions method is handed over as the completion function.
		return new ShellStyle(new CollectionFieldCompletion(settings)::getCompletions);
	}

	public void dispose() {
		// Needs start to have run, since connectionManager is null before that. Connect tasks are
		// cancelled before the window's connections are closed, and the controller link is cleared
		// last.
		connectionManager.cancelConnectTasks();
		mainWindow.disconnectAll();
		mainWindow.controller = null;
	}
}
