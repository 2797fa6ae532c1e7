/*
 * Lets panels reach shared services through five getters; the one default method builds a new
 * BsonConverter on each call, so panels do not share a formatter.
 */
package unnamed;

/**
 * What the results panels take from the main window's services (MainWindow.controller): the
 * connections, the job manager, the document service and the view settings.
 */
public interface PanelServices {

	ConnectionManager getConnectionManager();

	ExportJobManager getOperationFactory();

	CollectionExporter getDocumentService();

	AppProperties getViewOptions();

	MainWindow getMainWindow();

	/** A new value formatter for a panel's views and dialogs. */
	default QueryRenderer createFormatter() {
		return new BsonConverter();
	}
}
