package unnamed;

import com.mongodb.Cursor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Drives one export: opens the export wizard, takes the single export unit it yields, and routes
 * it by target (file, collection, clipboard) and mode (whole collection, query result, selection).
 * Setters return this so they can be chained before execute().
 */
public class ExportController implements Exportable {

	private final CollectionExporter collectionExporter;
	private final DatabaseConnection collection;
	private final String databaseName;
	private final String collectionName;
	private final ExportJobManager jobManager;

	/**
	 * The monitor from the latest createJob call; runExport's finally hands it back to the job
	 * manager.
	 */
	private ExportJobHandle activeJob = null;

	/**
	 * Defaults to no shell, so getShell() and the dialogs may get a null parent.
	 */
	private Supplier shellSupplier = () -> null;

	private boolean sourceless = false;

	private boolean queryFilterActive = false;
	private boolean includeIndexes = true;
	private boolean useDefaultOptions = true;
	private boolean overwriteExisting = false;

	private ExportSourceType sourceType = ExportSourceType.UNDEFINED;

	private Consumer jobConfigurer = monitor -> {
		// do nothing - configure jobs created/otherwise returned by this
		// instance
	};
	private Consumer statusListener = mode -> {
		// do nothing
	};

	/**
	 * When null, errors caught in execute() are shown in an error dialog instead.
	 */
	private Consumer errorHandler = null;

	private Supplier selectedDocumentsSupplier = Collections::emptyList;
	/**
	 * The method reference calls get() once, here, and binds that list, so this reads the size of
	 * the list current at construction, not of later selections.
	 */
	private Supplier selectionSizeSupplier = ((List) selectedDocumentsSupplier.get())::size;

	private Supplier limitSupplier = () -> 0;
	private Supplier skipSupplier = () -> 0;

	private Supplier filterSupplier = () -> null;
	private Supplier busySupplier = () -> false;
	private Supplier queryDescription = () -> "";
	private Supplier resultLabelSupplier = () -> "";
	private Supplier resultOptionsSupplier = () -> "";
	private Supplier connectionSupplier = () -> null;
	private Supplier formatSupplier = () -> null;
	private Supplier writerSupplier = () -> null;

	private Supplier fieldsSupplier = Collections::emptyList;

	private Supplier listSupplier = Collections::emptyList;
	private Supplier cursorSupplier = () -> null;
	private Supplier liveListSupplier = () -> null;

	private Supplier sourceLabelSupplier = () -> "Source";

	private Set fieldSet = new HashSet<>();

	private Predicate proceedFilter = mode -> true;

	private Function cancelHandler = text -> null;

	/**
	 * Filled from the single export unit after the wizard closes; the export methods below read
	 * these fields and not the unit's getters.
	 */
	private ExportSpec currentUnit;
	private ExportMode exportMode;
	private int skipCount;
	private int limit;
	private ExportOutput queryInfo;
	private ExportField exportOptions;

	public ExportController(SelectionState state, CollectionExporter exporter,
	        ExportJobManager supervisor) {
		// this(...) must come first, so the shell supplier from the state replaces the null
		// default only afterwards.
		this(state.getClient(), state.getDatabase(), state.getPrefix(), exporter, supervisor);

		this.shellSupplier = state::getShell;
	}

	public ExportController(DatabaseConnection collection, String databaseName,
	        String collectionName, CollectionExporter collectionExporter,
	        ExportJobManager supervisor) {
		this.collection = collection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;

		this.collectionExporter = collectionExporter;

		// With a connection the source is the base collection and the label names it; without one
		// the wizard opens sourceless, and sourceType stays UNDEFINED unless a list or live source
		// is set.
		if (collection != null) {
			sourceType = ExportSourceType.COLLECTION;
			sourceLabelSupplier = () -> String.format("Source: %s.%s @ %s", databaseName,
			        collectionName, collection.getConnectionInfo().toShortString());
		} else {
			this.sourceless = true;
		}

		// Throws NullPointerException when no job manager is given.
		this.jobManager = Objects.requireNonNull(supervisor);
	}

	/**
	 * @return the shell provided by the shell supplier, may be null
	 */
	protected Shell getShell() {
		return (Shell) shellSupplier.get();
	}

	@Override
	public boolean exportResults() {
		// Every exception from runExport, including the IllegalStateException and
		// UnsupportedOperationException thrown for bad setups, ends here, is logged and is
		// reported, and the call returns false.
		try {
			return runExport();

		} catch (Exception eae) {
			Logger.warn(eae);

			if (errorHandler != null) {
				errorHandler.accept(eae);
			} else {
				MessageDialogs.openError(getShell(), "Export", //$NON-NLS-1$
				        "An unexpected error has occurred:\n\n" + eae.getMessage()); //$NON-NLS-1$
			}

			return false;
		}
	}

	/**
	 * @return true if any data was exported successfully
	 * @throws IllegalStateException
	 *             if the export data format is undefined or the wizard does
	 *             not yield exactly one export unit
	 */
	private boolean runExport() {

		// verify request
		if (sourceType == ExportSourceType.UNDEFINED) {
			// Thrown when no connection was given and neither setListSource nor setLiveSource was
			// called.
			throw new IllegalStateException(
			        "missing configuration options (undefined export data format).");
		}

		ExportWizard exportWizard;

		// spawn wizard dialog
		if (sourceless) {
			// The sourceless wizard gets neither the collection nor the connection supplier, so
			// setConnectionSupplier has no effect here.
			exportWizard = new ExportWizard((SchemaScanner) writerSupplier.get(),
			        (ConnectionManager) formatSupplier.get(), (String) queryDescription.get());
		} else {
			exportWizard = new ExportWizard(collection,
			        () -> (ServerCapabilities) connectionSupplier.get(),
			        (SchemaScanner) writerSupplier.get(), (ConnectionManager) formatSupplier.get(),
			        databaseName, collectionName, useDefaultOptions,
			        (String) queryDescription.get());
		}

		// hook dialog close to wizard cleanup method
		cancelHandler = text -> {
			exportWizard.releaseResources();
			return null;
		};

		// set up wizard
		exportWizard.addFormats(fieldSet);
		exportWizard.setIncludeIndexes(includeIndexes);
		exportWizard.setQueryFilterActive(queryFilterActive);

		// A null size supplier counts as no selection. For example, size 1 marks selected
		// documents as available but leaves the document filter on; size 2 or more also skips it.
		int selectionSize = selectionSizeSupplier != null ? (int) selectionSizeSupplier.get() : 0;

		exportWizard.setSkipDocumentFilter(selectionSize > 1);
		exportWizard.setSelectedDocumentsAvailable(selectionSize > 0);
		exportWizard.setLimit((Integer) limitSupplier.get());
		exportWizard.setSkip((Integer) skipSupplier.get());
		exportWizard.setPasswordSupplier(filterSupplier);
		exportWizard.setSelectedCollections((Collection) fieldsSupplier.get());
		exportWizard.setOverwriteExisting(overwriteExisting);

		WizardDialog dialog = (WizardDialog) exportWizard.createDialog(getShell());

		// open wizard in dialog
		if (dialog.open() != Window.OK) {
			// No job exists yet, so the cleanup handler would never run; release here.
			exportWizard.releaseResources();

			// dialog was canceled
			return false;
		}

		// Checked only after the dialog closes, so a busy application drops the user's choices and
		// starts no job.
		if ((boolean) busySupplier.get()) {
			// inform user that there is already work in progress

			MessageDialogs.openInformation(getShell(), "Busy", //$NON-NLS-1$
			        "Previous operation still running!"); //$NON-NLS-1$

			return false;
		}

		// get final task from dialog
		List<ExportSpec> tasks = exportWizard.getExportTasks();

		// handle export units

		if (tasks.size() == 0) {
			// nothing to export
			throw new IllegalStateException("nothing to export");
		} else if (tasks.size() > 1) {
			// only a single export unit is expected
			throw new IllegalStateException("Unexpected number of export units: Should be one.");
		}

		// else (only one unit in the list):

		// unbox and store export options
		currentUnit = tasks.get(0);
		// exportOptions is read from queryInfo, so queryInfo must be set first.
		exportMode = currentUnit.getSource();
		skipCount = currentUnit.getSkip();
		limit = currentUnit.getLimit();
		queryInfo = currentUnit.getOutput();
		exportOptions = queryInfo.getFormat();

		// A false result returns before any job is created, so the finally below is not reached.
		if (!proceedFilter.test(exportMode)) {
			// canceled
			return false;
		}

		// The finally releases activeJob whichever branch returns or throws.
		try {
			ExportTarget target = currentUnit.getTarget();

			// determine export target
			if (target instanceof FileBsonSource) {
				return exportToPath((FileBsonSource) target);

			} else if (target instanceof CollectionTarget) {
				return exportToCollection((CollectionTarget) target);

			} else if (target instanceof ClipboardTarget) {
				return exportToClipboard();

			}

			// A target of any other type exports nothing.
			return false;
		} finally {
			// free the monitor
			jobManager.release(activeJob);
		}
	}

	/**
	 * A mode other than the three handled returns false without creating a job.
	 */
	protected boolean exportToPath(FileBsonSource file) {
		if (exportMode == ExportMode.SINGLE_COLLECTION) {
			return exportSingleToPath(file);
		} else if (exportMode == ExportMode.CURRENT_QUERY_RESULT) {
			return exportQueryResultToPath(file);
		} else if (exportMode == ExportMode.SELECTED_DOCUMENTS) {
			return exportSelectedToPath(file);
		}

		return false;
	}

	protected boolean exportSingleToPath(FileBsonSource file) {
		// supervise job (and provide info to user)
		ExportJobHandle monitor = createJob(null, null, null, false, "Export Collection", //$NON-NLS-1$
		        (String) sourceLabelSupplier.get(),
		        String.format("Target: %s", file.getPath())); //$NON-NLS-1$

		int status;

		// The bson flag picks BSON output over the file export that takes the format options.
		if (exportOptions.mongodump) {
			status = collectionExporter.exportBson(collection, currentUnit, monitor);
		} else {
			// Empty query, label and options with skip 0 and limit 0 fill the slots the
			// query-result export fills from the unit.
			status = collectionExporter.exportCollectionToFile(collection, databaseName, collectionName, monitor,
			        file.getPath().toString(), exportOptions, queryInfo, "", "", "", 0, 0);
		}

		monitor.finish(status);

		// Returns true whatever status the exporter reported.
		return true;
	}

	protected boolean exportQueryResultToPath(FileBsonSource file) {
		String desc = (String) sourceLabelSupplier.get();

		if (sourceType == ExportSourceType.COLLECTION) {
			desc += String.format(" -> result from: %s, %s", currentUnit.getQueryString(), //$NON-NLS-1$
			        resultLabelSupplier.get());
		}

		// supervise job (and provide info to user)
		ExportJobHandle monitor = createJob(null, null, null, false, "Export Collection", desc, //$NON-NLS-1$
		        String.format("Target: %s", file.getPath())); //$NON-NLS-1$

		// Stays -1 when sourceType matches no case, so no document count is reported.
		int count = -1;

		switch (sourceType) {
		case COLLECTION:
			if (exportOptions.mongodump) {
				// export cursor to BSON file
				count = collectionExporter.exportBson(collection, currentUnit, monitor);
			} else {
				count = collectionExporter.exportCollectionToFile(collection, databaseName, collectionName,
				        monitor, file.getPath().toString(), exportOptions, queryInfo,
				        currentUnit.getQueryString(), (String) resultLabelSupplier.get(),
				        (String) resultOptionsSupplier.get(), skipCount, limit);
			}

			break;

		case LIVE:
			if (exportOptions.mongodump) {
				// export cursor to BSON file
				count = collectionExporter.exportBson(collection, currentUnit, monitor);
			} else {
				count = collectionExporter.exportLiveToFile(collection, databaseName, collectionName,
				        monitor, file.getPath().toString(), exportOptions, queryInfo,
				        (List) liveListSupplier.get(), skipCount, limit);
			}

			break;

		case LIST:
			// BSON output is refused for list sources before any data is read.
			if (exportOptions.mongodump) {
				// static documents and cursors cannot be exported to BSON
				throw new UnsupportedOperationException(
				        "Exporting a static document or cursor to BSON is not supported");
			}

			count = collectionExporter.exportListToFile((List) listSupplier.get(), monitor, exportOptions,
			        file.getPath().toString(), (Cursor) cursorSupplier.get(), queryInfo);

			break;

		default:
			break;
		}

		// Only a positive count finishes the monitor; zero or -1 returns false and leaves it
		// unfinished.
		if (count > 0) {
			monitor.finish(count);

			return true;
		}

		return false;
	}

	protected boolean exportSelectedToPath(FileBsonSource file) {
		// Checked before the selection is fetched or a job is created.
		if (exportOptions.mongodump) {
			throw new UnsupportedOperationException(
			        "Exporting a selection of documents to BSON is not supported");
		}

		List toExport = (List) selectedDocumentsSupplier.get();

		// A null or empty selection returns false without creating a job.
		if (toExport != null && toExport.size() >= 1) {

			// supervise job (and provide info to user)
			ExportJobHandle handle = createJob(null, null, null, false, //
			        "Export Collection", (String) sourceLabelSupplier.get() //$NON-NLS-1$
			                + " -> selected documents only", //$NON-NLS-1$
			        String.format("Target: %s", file.getPath())); //$NON-NLS-1$

			handle.finish(collectionExporter.exportSelectionToFile(toExport, handle,
			        file.getPath().toString(), exportOptions, queryInfo));

			return true;
		}

		return false;
	}

	protected boolean exportToCollection(CollectionTarget target) {
		if (exportMode == ExportMode.SINGLE_COLLECTION) {
			return exportSingleToCollection(target);
		} else if (exportMode == ExportMode.CURRENT_QUERY_RESULT) {
			return exportQueryResultToCollection(target);
		} else if (exportMode == ExportMode.SELECTED_DOCUMENTS) {
			return exportSelectedToCollection(target);
		}

		return false;
	}

	protected boolean exportSingleToCollection(CollectionTarget target) {
		// supervise job (and provide info to user)
		ExportJobHandle handle = createJob(null, null, null, false, //
		        "Export Collection", (String) sourceLabelSupplier.get(), //$NON-NLS-1$
		        String.format("Target: %s.%s @ %s", target.getDatabase(), target.getCollection(), //$NON-NLS-1$
		                target.getConnection().getConnectionInfo().toShortString()));

		// Same empty query, label and options with skip 0 and limit 0 as the file export, written
		// to the target database and collection.
		int status = collectionExporter.exportCollectionToCollection(collection, databaseName,
		        collectionName, handle, "", "", "", 0, 0, target.getConnection(), //$NON-NLS-1$ //$NON-NLS-2$
		        target.getDatabase(),
		        target.getCollection(), true, queryInfo,
		        (ConnectionManager) formatSupplier.get(), false);

		handle.finish(status);

		return true;
	}

	protected boolean exportQueryResultToCollection(CollectionTarget target) {
		String desc = (String) sourceLabelSupplier.get();

		if (sourceType == ExportSourceType.COLLECTION) {
			desc += String.format(" -> result from: %s, %s", //$NON-NLS-1$
			        currentUnit.getQueryString(), resultLabelSupplier.get());
		}

		// supervise job (and provide info to user)
		ExportJobHandle handle = createJob(null, null, null, false, //
		        "Export Collection", desc, //$NON-NLS-1$
		        String.format("Target: %s.%s @ %s", target.getDatabase(), target.getCollection(), //$NON-NLS-1$
		                target.getConnection().getConnectionInfo().toShortString()));

		// Stays -1 when sourceType matches no case.
		int count = -1;

		switch (sourceType) {
		case COLLECTION:
			count = collectionExporter.exportCollectionToCollection(collection, databaseName,
			        collectionName, handle, currentUnit.getQueryString(),
			        (String) resultLabelSupplier.get(), (String) resultOptionsSupplier.get(),
			        skipCount, limit, target.getConnection(),
			        target.getDatabase(), target.getCollection(), true, queryInfo,
			        (ConnectionManager) formatSupplier.get(), false);
			break;

		case LIVE:
			count = collectionExporter.exportLiveToCollection(collection, databaseName,
			        collectionName, handle, (List) liveListSupplier.get(), skipCount,
			        limit, target.getConnection(), target.getDatabase(),
			        target.getCollection(), true, queryInfo,
			        (ConnectionManager) formatSupplier.get(), true);
			break;

		case LIST:
			count = collectionExporter.exportListToCollection(handle, (List) listSupplier.get(),
			        (Cursor) cursorSupplier.get(), target.getConnection(), target.getDatabase(),
			        target.getCollection(), queryInfo, null);
			break;

		default:
			break;
		}

		// Only a positive count finishes the handle and returns true.
		if (count > 0) {
			handle.finish(count);

			return true;
		}

		return false;
	}

	protected boolean exportSelectedToCollection(CollectionTarget target) {
		List toExport = (List) selectedDocumentsSupplier.get();

		// A null or empty selection returns false without creating a job.
		if (toExport != null && toExport.size() >= 1) {

			// supervise job (and provide info to user)
			ExportJobHandle handle = createJob(null, null, null, false, //
			        "Export Collection", (String) sourceLabelSupplier.get()+ " -> selected documents only", //$NON-NLS-1$ //$NON-NLS-2$
			        String.format("Target: %s.%s @ %s", target.getDatabase(), //$NON-NLS-1$
			                target.getCollection(), target.getConnection().getConnectionInfo().toShortString()));

			handle.finish(
			        collectionExporter.exportSelectionToCollection(toExport, handle, target.getConnection(),
			                target.getDatabase(), target.getCollection(), queryInfo,
			                (ConnectionManager) formatSupplier.get()));

			return true;
		}

		return false;
	}

	protected boolean exportToClipboard() {
		if (exportMode == ExportMode.SINGLE_COLLECTION) {
			return exportSingleToClipboard();
		} else if (exportMode == ExportMode.CURRENT_QUERY_RESULT) {
			return exportQueryResultToClipboard();
		} else if (exportMode == ExportMode.SELECTED_DOCUMENTS) {
			return exportSelectedToClipboard();
		}

		return false;
	}

	protected boolean exportSingleToClipboard() {
		ExportJobHandle handle = createJob(null, null, null, false, //
		        "Export Collection", (String) sourceLabelSupplier.get(), "Target: clipboard"); //$NON-NLS-1$ //$NON-NLS-2$

		// The exporter's result goes straight to finish and the method always returns true.
		handle.finish(collectionExporter.exportCollectionToClipboard(collection, databaseName,
		        collectionName, handle, exportOptions, queryInfo, "", "", "", 0, 0, //$NON-NLS-1$ //$NON-NLS-2$
		        getShell()));

		return true;
	}

	protected boolean exportQueryResultToClipboard() {
		String desc = (String) sourceLabelSupplier.get();

		if (sourceType == ExportSourceType.COLLECTION) {
			desc += String.format(" -> result from: %s, %s", currentUnit.getQueryString(), //$NON-NLS-1$
			        resultLabelSupplier.get());
		}

		ExportJobHandle handle = createJob(null, null, null, false, //
		        "Export Collection", desc, "Target: clipboard"); //$NON-NLS-1$ //$NON-NLS-2$

		// Stays -1 when sourceType matches no case.
		int count = -1;

		switch (sourceType) {
		case COLLECTION:
			count = collectionExporter.exportCollectionToClipboard(collection, databaseName,
			        collectionName, handle, exportOptions, queryInfo, currentUnit.getQueryString(),
			        (String) resultLabelSupplier.get(), (String) resultOptionsSupplier.get(), skipCount,
			        limit, getShell());
			break;

		case LIVE:
			count = collectionExporter.exportLiveToClipboard(collection, databaseName,
			        collectionName, handle, exportOptions, queryInfo, (List) liveListSupplier.get(),
			        skipCount, limit, getShell());
			break;

		case LIST:
			count = collectionExporter.exportListToClipboard(handle, (List) listSupplier.get(),
			        (Cursor) cursorSupplier.get(), exportOptions, queryInfo, true, getShell());
			break;

		default:
			break;
		}

		// Only a positive count finishes the handle and returns true.
		if (count > 0) {
			handle.finish(count);

			return true;
		}

		return false;
	}

	protected boolean exportSelectedToClipboard() {
		List toExport = (List) selectedDocumentsSupplier.get();

		// A null or empty selection returns false without creating a job.
		if (toExport != null && toExport.size() >= 1) {

			// supervise job (and provide info to user)
			ExportJobHandle handle = createJob(null, null, null, false, //
			        "Export Collection", (String) sourceLabelSupplier.get()+ " -> selected documents only", //$NON-NLS-1$ //$NON-NLS-2$
			        "Target: clipboard"); //$NON-NLS-1$

			handle.finish(collectionExporter.exportSelectionToClipboard(handle, toExport, exportOptions, queryInfo,
			        true, getShell()));

			return true;
		}

		return false;
	}

	@Override
	public void exportWith(ExportMode mode) {
		statusListener.accept(mode);
	}

	/**
	 * creates a {@link ExportJobHandle} through the job manager and applies
	 * the configured modifier to it
	 *
	 * @param parent
	 *            the parent job handle, may be null
	 * @param successHandler
	 *            optional callback, run before the wizard cleanup
	 * @param failureHandler
	 *            optional callback, run before the wizard cleanup
	 * @param concurrent
	 *            if true the concurrent job option is set
	 * @param name
	 *            a label for the job
	 * @param info
	 *            lines of information about the job
	 *
	 * @return the created job monitor
	 */
	protected ExportJobHandle createJob(ExportJobHandle parent,
	        Function successHandler, Function failureHandler,
	        boolean concurrent, String name, String... info) {

		// job option flags
		int options = 131072;

		// This flag is added only for concurrent jobs; every caller here passes false.
		if (concurrent) {
			options |= 0x100000;
		}

		// The caller's handler runs first, then cancelHandler, which after runExport has replaced
		// it releases the wizard's resources. The failure path keeps the same order.
		Function success = text -> {
			if (successHandler != null) {
				successHandler.apply(text);
			}

			cancelHandler.apply(text);

			return null;
		};
		Function failure = text -> {
			if (failureHandler != null) {
				failureHandler.apply(text);
			}

			cancelHandler.apply(text);

			return null;
		};

		// Each call overwrites activeJob, so only the last monitor created is released by
		// runExport.
		this.activeJob = applyJobConfig(jobManager.createMonitor(parent, success, failure,
		        name, options, info));

		return activeJob;
	}

	/**
	 * @param monitor
	 *            this job supervisor
	 *
	 * @return the configured supervisor
	 */
	protected ExportJobHandle applyJobConfig(ExportJobHandle monitor) {
		// Runs on every monitor this instance creates, before the monitor is returned.
		jobConfigurer.accept(monitor);

		return monitor;
	}

	/**
	 * @param skip
	 *            provides the number of documents to omit from the result set
	 * @param limit
	 *            provides the maximum number of documents to include in the
	 *            result set
	 *
	 * @return this controller
	 */
	public ExportController setPaging(Supplier skip, Supplier limit) {
		this.skipSupplier = skip;
		this.limitSupplier = limit;

		return this;
	}

	/**
	 * @param pagingPair
	 *            provides the number of documents to omit from the result set
	 *            and the maximum number of documents to include; a missing
	 *            value counts as 0
	 *
	 * @return this controller
	 */
	public ExportController setPagingPair(Pair pagingPair) {
		// The method reference binds the number now. For example, a pair of (10, 50) gives skip 10
		// and limit 50; a pair of (10, null) gives limit 0.
		this.skipSupplier = pagingPair != null && pagingPair.getFirst() != null
		        ? ((Number) pagingPair.getFirst())::intValue : () -> 0;
		this.limitSupplier = pagingPair != null && pagingPair.getSecond() != null
		        ? ((Number) pagingPair.getSecond())::intValue : () -> 0;

		return this;
	}

	/**
	 * @param filter
	 *            a supplier handed to the export wizard
	 *
	 * @return this controller
	 */
	public ExportController setFilter(Supplier filter) {
		this.filterSupplier = filter;

		return this;
	}

	/**
	 * @param busy
	 *            checks whether or not the application is currently busy with
	 *            some operation
	 *
	 * @return this controller
	 */
	public ExportController setBusyCheck(Supplier busy) {
		this.busySupplier = busy;

		return this;
	}

	/**
	 * @param description
	 *            supplies the description of the query handed to the export
	 *            wizard
	 * @param label
	 *            supplies the description of the result when querying the base
	 *            collection
	 * @param options
	 *            supplies the search options when querying the base collection
	 *
	 * @return this controller
	 */
	public ExportController setResultLabels(Supplier description, Supplier label,
	        Supplier options) {

		// Null suppliers fall back to empty text, so the wizard and labels never get null from
		// them.
		this.queryDescription = description != null ? description : () -> ""; //$NON-NLS-1$
		this.resultLabelSupplier = label != null ? label : () -> ""; //$NON-NLS-1$
		this.resultOptionsSupplier = options != null ? options : () -> ""; //$NON-NLS-1$

		return this;
	}

	/**
	 * @param listener
	 *            receives updates on the export status
	 *
	 * @return this controller
	 */
	public ExportController setStatusListener(Consumer listener) {
		this.statusListener = listener;

		return this;
	}

	/**
	 * @param handler
	 *            receives any exception caught during export instead of the
	 *            default error dialog
	 *
	 * @return this controller
	 */
	public ExportController setErrorHandler(Consumer handler) {
		this.errorHandler = handler;

		return this;
	}

	/**
	 * @param documents
	 *            provides the current selection of documents
	 * @param size
	 *            provides the number of selected documents
	 *
	 * @return this controller
	 */
	public ExportController setSelection(Supplier documents, Supplier size) {
		// When size is null, the list is fetched once now and its size is later read from that
		// same list.
		this.selectedDocumentsSupplier = documents != null ? documents : Collections::emptyList;
		this.selectionSizeSupplier = size != null
		        ? size : ((List) selectedDocumentsSupplier.get())::size;

		return this;
	}

	/**
	 * @param action
	 *            configure new job monitors
	 *
	 * @return this controller
	 */
	public ExportController setJobConfigurer(Consumer action) {
		this.jobConfigurer = action;

		return this;
	}

	/**
	 * @param supplier
	 *            data source for list exports
	 * @param cursorSource
	 *            cursor for list exports
	 *
	 * @return this controller
	 */
	public ExportController setListSource(Supplier supplier, Supplier cursorSource) {
		// Null suppliers are replaced by ones that return null, not an empty list.
		this.listSupplier = supplier != null ? supplier : () -> null;
		this.cursorSupplier = cursorSource != null ? cursorSource : () -> null;

		// The last of setListSource and setLiveSource to be called decides the source type.
		this.sourceType = ExportSourceType.LIST;

		return this;
	}

	/**
	 * @param source
	 *            the document list to export upon confirmation
	 *
	 * @return this exporter
	 */
	public ExportController setLiveSource(Supplier source) {
		this.liveListSupplier = source;

		// Replaces the query description; a later setResultLabels call replaces it again.
		this.queryDescription = () -> CollectionExporter.describeQuery((List) source.get());
		this.sourceType = ExportSourceType.LIVE;

		return this;
	}

	/**
	 * @param description
	 *            the description used to refer to this instance's export source
	 *            in the wizard UI
	 *
	 * @return this exporter
	 */
	public ExportController setSourceLabel(Supplier description) {
		this.sourceLabelSupplier = description;

		return this;
	}

	/**
	 * @param queryFilterActive
	 *            whether or not the wizard's query filter is active
	 *
	 * @return this exporter
	 */
	public ExportController setQueryFilterActive(boolean queryFilterActive) {
		this.queryFilterActive = queryFilterActive;

		return this;
	}

	/**
	 * @param connectionProvider
	 *            supplies the server capabilities for the export wizard
	 *
	 * @return this exporter
	 */
	public ExportController setConnectionSupplier(Supplier connectionProvider) {
		this.connectionSupplier = connectionProvider;

		return this;
	}

	/**
	 * @param formatProvider
	 *            supplies the connection manager used by the wizard and by
	 *            exports to a collection
	 *
	 * @return this exporter
	 */
	public ExportController setFormatSupplier(Supplier formatProvider) {
		this.formatSupplier = formatProvider;

		return this;
	}

	/**
	 * @param writer
	 *            this exporter's database scanner
	 *
	 * @return this exporter
	 */
	public ExportController setWriterSupplier(Supplier writer) {
		this.writerSupplier = writer;

		return this;
	}

	/**
	 * @param field
	 *            a first export format
	 * @param replicas
	 *            a varargs array of additional export formats
	 *
	 * @return this exporter
	 */
	public ExportController addFields(ExportField field,
	        ExportField... replicas) {

		// A set, so adding a format already present has no effect.
		this.fieldSet.add(field);

		Stream.of(replicas).forEach(fieldSet::add);

		return this;
	}

	/**
	 * @param includeIndexes
	 *            whether or not the wizard includes indexes
	 *
	 * @return the final product of builder pattern
	 */
	public ExportController setIncludeIndexes(boolean includeIndexes) {
		this.includeIndexes = includeIndexes;

		return this;
	}

	/**
	 * @param fields
	 *            provides a list of collection names to export
	 *
	 * @return the final product of builder pattern
	 */
	public ExportController setFieldsSupplier(Supplier fields) {
		this.fieldsSupplier = fields;

		return this;
	}

	/**
	 * @param proceedFilter
	 *            tested with the chosen export mode before the export starts;
	 *            returning false cancels the export
	 * @return the final product of builder pattern
	 */
	public ExportController setProceedFilter(Predicate proceedFilter) {
		this.proceedFilter = proceedFilter;

		return this;
	}

	/**
	 * @param sourceless
	 *            if true the wizard is created without a DB connection and the
	 *            connectionSupplier will not be called
	 * @return the final product of builder pattern
	 */
	public ExportController setSourceless(boolean sourceless) {
		// Overrides the choice the constructor made from whether a connection was given.
		this.sourceless = sourceless;

		return this;
	}

	/**
	 * @param shell
	 *            supplies the shell for dialogs
	 *
	 * @return this exporter
	 */
	public ExportController setShellSupplier(Supplier shell) {
		this.shellSupplier = shell;

		return this;
	}

	/**
	 * @param useDefaultOptions
	 *            whether or not the wizard uses its default options
	 * @return this exporter
	 */
	public ExportController setUseDefaultOptions(boolean useDefaultOptions) {
		this.useDefaultOptions = useDefaultOptions;

		return this;
	}

	/**
	 * @param overwriteExisting
	 *            value for the wizard's overwrite-existing option
	 * @return this exporter
	 */
	public ExportController setOverwriteExisting(boolean overwriteExisting) {
		this.overwriteExisting = overwriteExisting;

		return this;
	}

}
