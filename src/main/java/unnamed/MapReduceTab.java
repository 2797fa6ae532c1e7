package unnamed;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

/**
 * A {@link Composite} for settings and running Map-Reduce.
 */
public class MapReduceTab extends Composite implements ConnectionProvider, Exportable, DatabaseSource {

	/**
	 * The collection name the job runs on is kept in collection, which getPrefix also returns.
	 */
	public static final String OPEN_MAP_REDUCE_TITLE = "Open Map-Reduce";

	public static final String MAP_REDUCE_TITLE = "Map-Reduce";

	/* Constants */

	/** Default limit for input data (rather than huge datasets) */
	public static final int DEFAULT_LIMIT = 50;

	/* GUI related */

	/** Reference to the MainWindow */
	protected MainWindow mainWindow;

	/** MapReduce JobRunner used */
	protected JobRunner jobRunner;

	/** Client connection to the server */
	protected DatabaseConnection connection;

	/** Database to operate on */
	protected final String database;

	/** Collection the map-reduce job runs on */
	protected String collection;

	/** Text field for the collection name */
	protected Text collectionText;

	/** User label */
	protected Label userLabel;
	/** Button to show the input */
	protected ToolItem showInputItem;
	/** Button to show the output of the map-reduce job */
	protected ToolItem showOutputItem;

	/** Path of the file opened by the user */
	protected String filePath = null;

	protected CTabFolder jobTabs;
	protected CTabFolder resultTabs;

	/**
	 * Panels are created without keeping a reference and are looked up in this map through
	 * findPanel. Hashtable allows no null keys or values and has no defined iteration order.
	 */
	protected Map panels = new Hashtable();

	/**
	 * Creates a MapReduceTab.
	 * 
	 * @param parent
	 *            parent composite
	 * @param mainWindow
	 *            main window
	 * @param connection
	 *            connection to use
	 * @param database
	 *            database to work in
	 * @param mapReduce
	 *            collection name
	 * @param query
	 *            query document
	 * @param sort
	 *            sort document
	 * @param limit
	 *            limit (integer in string form)
	 */
	public MapReduceTab(final Composite parent, final MainWindow mainWindow, final DatabaseConnection connection,
			final String database, final String mapReduce, final String query, final String sort, final String limit) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		this.mainWindow = mainWindow;
		this.connection = connection;
		this.jobRunner = mainWindow.controller.getJobRunner();
		this.database = database;
		this.collection = Strings.nullToEmpty(mapReduce);

		// The toolbar must exist before the tabs, because createTabs disables its Show Input and
		// Show Output items. updateToolItems at the end then needs the job tabs.
		createHeader(this);

		createToolBar(this);
		createTabs(this);

		// Select tabs
		if (query == null && sort == null && limit == null)
			jobTabs.setSelection(((OptionsPanel) findPanel(OptionsPanel.class)).tabItem);
		else {
			// Any one non-null value of query, sort or limit opens the Input Data tab with those
			// values. Only when all three are null is the Options tab shown.
			InputDataPanel input = (InputDataPanel) findPanel(InputDataPanel.class);
			if (input == null)
				input = new InputDataPanel(this, query, sort, limit);
			else {
				// Let's set the values...
				input.setQuery(query);
				input.setSort(sort);
				input.setLimit(limit);
			}
			jobTabs.setSelection(input.tabItem);
		}

		updateToolItems(false);
	}

	/**
	 * Creates a composite connection information (header).
	 * 
	 * @param parent
	 *            parent to add the composite to
	 */
	protected void createHeader(final Composite parent) {
		// Line 1: DB info
		final Composite infoGroup = new Composite(parent, SWT.NONE);
		// Eight columns, one per control: user icon and name, server icon and name, database icon
		// and name, and collection icon and text field.
		infoGroup.setLayout(GridLayoutBuilder.swtDefaults().numColumns(8).margins(2, 5).create());
		infoGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Label label = new Label(infoGroup, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
		// The user icon and name stay excluded from the layout unless the connection has a
		// non-empty user name.
		label.setLayoutData(GridDataBuilder.fillDefaults().exclude(true).create());

		userLabel = new Label(infoGroup, SWT.NONE);
		userLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false)
				.exclude(true).create());

		if (!getUserName().isEmpty()) {
			userLabel.setText(getUserName());
			((GridData) label.getLayoutData()).exclude = false;
			((GridData) userLabel.getLayoutData()).exclude = false;
		}

		new Label(infoGroup, SWT.NONE)
				.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));

		// Server and database names longer than 22 characters are shortened on the label, while
		// the tooltip keeps the full name.
		int maxLength = 22;
		label = new Label(infoGroup, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 2).create());
		String serverName = connection.getServerName();
		label.setToolTipText(serverName);
		label.setText(StringUtils2.abbreviate(serverName, maxLength));

		new Label(infoGroup, SWT.NONE).setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));
		label = new Label(infoGroup, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 2).create());
		label.setToolTipText(database);
		label.setText(StringUtils2.abbreviate(database, maxLength));
		new Label(infoGroup, SWT.NONE).setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));
		collectionText = new Text(infoGroup, SWT.BORDER);
		collectionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(4, SWT.DEFAULT).create());
		collectionText.setText(collection);
		// The typed collection name becomes the job's collection at once, and the parent is
		// redrawn.
		collectionText.addModifyListener(event -> {
			collection = collectionText.getText();
			getParent().redraw();
		});

	}

	/**
	 * refreshMenus is passed to an OutputResultTab as its active flag. The main window menus are
	 * refreshed either way.
	 */
	protected void updateToolItems(final boolean refreshMenus) {
		final CTabItem selItem = jobTabs.getSelection();
		if (selItem != null) {
			Control cont = selItem.getControl();

			// Show Input and Show Output work only on an InputResultTab, which also supplies their
			// tooltips. With no selected job tab nothing changes, not even the menus.
			boolean enabled = cont instanceof InputResultTab;
			if (enabled) {
				final InputResultTab pane = (InputResultTab) cont;
				showInputItem.setToolTipText(pane.getSampleInputLabel());
				showOutputItem.setToolTipText(pane.getSampleOutputLabel());
			}
			showInputItem.setEnabled(enabled);
			showOutputItem.setEnabled(enabled);

			if (cont instanceof OutputResultTab)
				((OutputResultTab) cont).setActive(refreshMenus);

			refreshMenus();
		}
	}

	protected void refreshMenus() {
		mainWindow.updateMenus(getShell());
	}

	/**
	 * Creates the various source tabs.
	 * 
	 * @param parent
	 *            parent composite to add the tabs to
	 */
	protected void createTabs(final Composite parent) {
		// Create a sashForm so that the user can resize the editors/results depending on his needs...
		final ConnectionNode2 sashForm = new ConnectionNode2(parent, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		sashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		jobTabs = new CTabFolder(sashForm, SWT.BORDER);
		jobTabs.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		jobTabs.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		jobTabs.addSelectionListener(new TabSelectionListener2(this));
		jobTabs.addFocusListener(new TabFolderFocusListener(this));

		resultTabs = WidgetUtils.createTabFolder(sashForm);
		resultTabs.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		resultTabs.addSelectionListener(new ResultTabSelectionListener(this));
		resultTabs.addFocusListener(new ResultTabFocusListener(this));

		// The job tabs get 2 of 5 parts of the height and the results 3, that is 40% and 60%.
		sashForm.setWeights(new int[] { 2, 3 });

		// "Options" tab
		new OptionsPanel(this);

		// "Input Data" tab
		new InputDataPanel(this);

		// "Map" tab
		new MapFunctionPanel(this);
		// "Reduce" tab
		new ReducePanel(this);

		// Finalize and Scope exist from the start but are excluded from jobs until included.
		new FinalizePanel(this);
		new ScopePanel(this);

		((FinalizePanel) findPanel(FinalizePanel.class)).setIncluded(false);
		((ScopePanel) findPanel(ScopePanel.class)).setIncluded(false);

		showInputItem.setEnabled(false);
		showOutputItem.setEnabled(false);
	}

	/**
	 * Creates the toolbar contributions.
	 *
	 * @param parent
	 *            parent composite to add the buttons to
	 */
	protected void createToolBar(final Composite parent) {
		final Composite toolBarGroup = new Composite(parent, SWT.NONE);
		toolBarGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		toolBarGroup.setLayout(
				GridLayoutBuilder.fillDefaults().numColumns(5).margins(0, 0).extendedMargins(0, 0, 0, 3).create());

		final int is = 16;

		final ToolBar toolBar = new ToolBar(toolBarGroup, SWT.FLAT);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().create());

		// Button to load JavaScript source from file
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setToolTipText("Load map-reduce file...");
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
		item.addSelectionListener(new LoadScriptListener(this));

		// Save menu
		final Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
		final ActionMenuItem saveMenuItem = new ActionMenuItem(saveMenu, SWT.PUSH);
		saveMenuItem.setText("Save map-reduce file");
		saveMenuItem.addSelectionListener(new SaveMenuItemListener(this));
		final ActionMenuItem saveAsMenuItem = new ActionMenuItem(saveMenu, SWT.PUSH);
		saveAsMenuItem.setText("Save map-reduce file as...");
		saveAsMenuItem.addSelectionListener(new SaveAsMenuItemListener(this));

		// Button to save the source to file
		item = new ToolItem(toolBar, SWT.DROP_DOWN);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
		item.setToolTipText("Save map-reduce file");
		item.addSelectionListener(new SaveButtonListener(this, item, toolBar, saveMenu));

		// A disabled zero-size label as the separator's control leaves a blank gap of is (16)
		// pixels.
		ToolItem sep = new ToolItem(toolBar, SWT.SEPARATOR);
		sep.setWidth(is);
		Label l = new Label(toolBar, SWT.NONE);
		l.setEnabled(false);
		l.setSize(0, 0);
		sep.setControl(l);

		// Execute
		item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
		item.setToolTipText("Validate and execute the map-reduce job");
		item.addSelectionListener(new RunJobListener(this));

		// "Show Input" tab
		showInputItem = new ToolItem(toolBar, SWT.PUSH);
		showInputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
		showInputItem.addSelectionListener(new ShowInputListener(this));

		// "Show Output" tab
		showOutputItem = new ToolItem(toolBar, SWT.PUSH);
		showOutputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
		showOutputItem.addSelectionListener(new ShowOutputItemListener(this));

		// Clear all result tabs
		item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
		item.setToolTipText("Clear Result Tabs");
		item.addSelectionListener(new ClearResultTabsListener(this));

		sep = new ToolItem(toolBar, SWT.SEPARATOR);
		sep.setWidth(is);
		l = new Label(toolBar, SWT.NONE);
		l.setEnabled(false);
		l.setSize(0, 0);
		sep.setControl(l);

		// Copy script to clipboard
		item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		item.setToolTipText("Copies the current map-reduce job to the clipboard");
		item.addSelectionListener(new CopyScriptListener(this));

		// Paste script from clipboard
		item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
		item.setToolTipText("Pastes a map-reduce job from the clipboard");
		item.addSelectionListener(new PasteScriptListener(this));

		final Link documentationLink = new Link(toolBarGroup, SWT.NONE);

		// Vertical indent is 4 pixels on Mac and 2 elsewhere.
		documentationLink.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.indent(17, Platform.isMac() ? 4 : 2).create());

		documentationLink.setText("<a>Map-Reduce Documentation</a>");
		documentationLink.addSelectionListener(new DocumentationLinkListener(this));
	}

	/**
	 * Updates the title of this tab from the specified file path.
	 * 
	 * @param filePath
	 *            path of the file used for the tab title
	 */
	protected void updateTabTitle(final String filePath) {
		this.filePath = filePath;
		// Only filePath is set at once. The title change runs later on the UI thread, so this may
		// be called from a background callback. It is skipped if the tab was closed meanwhile.
		Display.getDefault().asyncExec(() -> {
			if (!isDisposed()) {
				final Path path = Paths.get(filePath);
				// The parent must be the CTabFolder holding this tab. The tooltip shows the
				// normalized path and the tab text the file name, e.g. "/a/b/../job.js" gives
				// "/a/job.js" and "job.js".
				for (final CTabItem item : ((CTabFolder) getParent()).getItems())
					if (item.getControl() == this) {
						item.setToolTipText(path.normalize().toString());
						item.setText(path.getFileName().toString());
					}
			}
		});
	}

	/**
	 * Executes the map-reduce job: separate thread.
	 * 
	 * @return true if successfully starts (not finished!) false otherwise
	 */
	protected boolean runJob() {
		try {
			// Gather task options
			final Map options = new Hashtable();
			final List errorList = new ArrayList();
			// Each included, undisposed panel adds its settings to options and returns its error
			// messages. All messages are collected so the user sees every problem at once.
			// Hashtable rejects null values, so a panel putting null throws and ends in the catch
			// below.
			panels.forEach((BiConsumer<String, MapReducePanel>) (key, panel) -> {
				if (!panel.isDisposed())
					if (panel.isIncluded()) {
						// This panel is included in the operation of the map-reduce job
						errorList.addAll(panel.validate(options));
					}
			});

			// Check for errors
			if (!errorList.isEmpty()) {
				// Show the errors
				showError("Options missing or invalid:\n\n" + String.join("\n", errorList));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);

			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			if (!options.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}

			// Returns as soon as the job is handed to the runner, and the ResultTab receives the
			// outcome later.
			jobRunner.runJob(connection, database, collection, (String) options.get("map"), (String) options.get("reduce"),
					options, new ResultTab(this, options));

			return true;
		} catch (final Exception ex) {
			// Any failure while gathering options or starting the job is logged, shown, and
			// reported as false.
			Logger.error(ex);
			showError(ex.toString());
		}

		return false;
	}

	/**
	 * Executes the query: separate thread.
	 *
	 * @param title
	 *            title to use for the result tab
	 * @param executeButtonPressed
	 *            specifies if the Execute button was pressed (from user)
	 */
	protected boolean runJobInline(final String title, final boolean executeButtonPressed) {
		try {

			// Gather task options
			final Map options = new Hashtable();
			final List errorList = new ArrayList();

			panels.forEach((BiConsumer<String, MapReducePanel>) (key, panel) -> {
				// The Options panel is never validated here. Finalize counts only for an Execute
				// press, and Input Data and Scope only when included. Every other undisposed panel
				// is validated whether included or not.
				if (!panel.isDisposed() && !(panel instanceof OptionsPanel)
						&& (!(panel instanceof FinalizePanel) || executeButtonPressed) && (!(panel instanceof InputDataPanel) || panel.isIncluded()) && (!(panel instanceof ScopePanel) || panel.isIncluded()))
					errorList.addAll(panel.validate(options));
			});

			// Check for errors
			if (!errorList.isEmpty()) {
				// Show the errors
				this.showError("Options missing or invalid:\n\n" + String.join("\n", errorList));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);

			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			if (!options.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}

			// Set after validation so they override whatever the panels put. The result is always
			// returned inline and capped by getLimit.
			options.put("outAction", OutAction.INLINE);
			options.put("limit", getLimit());
			jobRunner.runJob(connection, database, collection, (String) options.get("map"), (String) options.get("reduce"),
					options, new ResultTab(this, options, title));
			return true;
		} catch (final Exception ex) {
			Logger.error(ex);
			showError(ex.toString());
		}

		return false;
	}

	/**
	 * Executes a preview of the map step: separate thread.
	 *
	 * @param title
	 *            title to use for the result tab
	 * @param showInputData
	 *            flag passed on to the job runner
	 */
	protected boolean runPreviewJob(final String title, final boolean showInputData) {
		try {
			// Gather task options
			final Map options = new Hashtable();
			final List errorList = new ArrayList();

			panels.forEach((BiConsumer<String, MapReducePanel>) (key, panel) -> {
				// Reduce, Finalize and Options are skipped because the preview runs the map step
				// alone, so only map is required below.
				if (!(panel instanceof ReducePanel) && !(panel instanceof FinalizePanel)
						&& !(panel instanceof OptionsPanel))
					if (!panel.isDisposed())
						if (panel.isIncluded())
							errorList.addAll(panel.validate(options));
			});

			// Check for errors
			if (!errorList.isEmpty()) {
				// Show the errors
				showError("Options missing or invalid:\n\n" + String.join("\n", errorList));
				return false;
			}

			// Set the out action to INLINE if 'Preview' is pressed
			options.put("outAction", OutAction.INLINE);
			options.put("mapReduce", collection);
			options.put("inputDB", database);

			Logger.debug("MapReduceTab.asyncRunPreviewJob(): options:\n\t" + options);

			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			options.put("limit", getLimit());
			jobRunner.runPreview(connection, database, collection, (String) options.get("map"), options,
					new ResultTab(this, options, title), showInputData);

			return true;
		} catch (final Exception ex) {
			Logger.error(ex);
			showError(ex.toString());
		}

		return false;
	}

	@Override
	public DatabaseConnection getClient() {
		return connection;
	}

	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public String getPrefix() {
		return collection;
	}

	@Override
	public void openScript() {
		final String title = "Load map-reduce from file";
		try {
			// The callbacks may run off the UI thread, so each checks for disposal and moves its
			// work onto the display thread.
			WidgetUtils.openFile(getShell(), title,
					// Filter extension
					new String[] { "*.js", "*.txt", "*" },
					// Filter name
					new String[] { "JavaScript File (*.js)", "Text File (*.txt)", "All Files (*.*)" },
					// Error handler
					(Consumer<Exception>) error -> {
						if (isDisposed()) {
							return;
						}
						getDisplay().asyncExec(() -> {
							this.showInfo("Could not open script:\n\n" + error.getMessage(), title);
						});
					},
					// Result handler
					(BiConsumer<String, String>) (path, data) -> {
						if (isDisposed()) {
							return;
						}
						getDisplay().asyncExec(() -> {
							// The tab title and saved path change only when the loaded text
							// produced a job.
							if (this.loadState(data))
								this.updateTabTitle(path);
						});
					});
		} catch (final Throwable e) {
			this.showInfo("Could not execute the operation. Please try again.", "Execution Error");
			Logger.error(e, "Could not execute the operation. Please try again.");
		}
	}

	@Override
	public void revertScript() {
		// Without a file (never saved or loaded, or since removed) there is nothing to go back to.
		if (filePath == null || !new java.io.File(filePath).exists()) {
			return;
		}
		try {
			this.loadState(new String(java.nio.file.Files.readAllBytes(Paths.get(filePath)), java.nio.charset.StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			this.showInfo("Could not read script:\n\n" + e.getMessage(), "Revert Script");
		}
	}

	@Override
	public void saveScript() {
		// Without a file from an earlier load or save, the user is asked for one first.
		if (filePath != null)
			saveToPath(filePath);
		else
			saveScriptAs();
	}

	protected String chooseSaveFile() {

		final FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
		dialog.setText("Save map-reduce settings to file");
		dialog.setOverwrite(true);
		dialog.setFilterExtensions(new String[] { "*.js", "*.txt", "*" });
		dialog.setFilterNames(new String[] { "JavaScript File (*.js)", "Text File (*.txt)", "All Files (*.*)" });

		WidgetUtils.presetPath(dialog, filePath);

		// Returns null when the user cancels. setOverwrite makes the dialog ask before replacing
		// an existing file.
		return dialog.open();
	}

	@Override
	public void saveScriptAs() {
		try {
			final String selectedFilePath = this.chooseSaveFile();
			// Cancelling the dialog saves nothing and keeps the current path.
			if (selectedFilePath == null) {
				return;
			}

			this.saveToPath(selectedFilePath);
		} catch (final Throwable e) {
			Dialogs.openError(this.getShell(), "Execution Error",
					"Could not execute the operation. Please try again.");
			Logger.error(e, "Could not execute the operation. Please try again.");
		}

	}

	/**
	 * Saves the JavaScript source. Without showing dialog!
	 * 
	 * @param filePath
	 *            path of the file to save the JavaScript source
	 */
	protected void saveToPath(final String filePath) {
		// The script is built now, on the calling thread, and the write happens asynchronously.
		// The tab title follows only a successful write.
		StringUtils2.writeFile(filePath, this.buildScript(), () -> {
			this.updateTabTitle(filePath);
		}, (Consumer<Exception>) error -> {
			Logger.debug(error);
			if (isDisposed()) {
				return;
			}
			getDisplay().asyncExec(() -> {
				// The error dialog needs a live main window shell. If it has gone, the failure is
				// only logged.
				if (this.mainWindow == null || this.mainWindow.getShell() == null
						|| this.mainWindow.getShell().isDisposed()) {
					return;
				}
				Dialogs.openError(this.mainWindow.getShell(),
						"Save map-reduce settings to file",
						"Could not save map-reduce settings:\n\n" + error.getMessage());
			});
		}, "MapReduce");
	}

	/**
	 * Builds a map-reduce script from the current settings.
	 * 
	 * @return built command script
	 */
	protected String buildScript() {

		final Map options = new HashMap();
		final Map state = new HashMap();

		state.put("inputDB", database);
		state.put("mapReduce", collection);

		options.put("mapReduce", collection);
		for (final MapReducePanel panel : (Collection<MapReducePanel>) panels.values()) {
			if (!panel.isIncluded()) {
				continue;
			}

			// The returned error list is not checked here, so a script is still built from invalid
			// settings. A field whose validate added nothing to options keeps its raw editor text
			// from state.
			panel.validate(options);
			if (panel instanceof MapFunctionPanel) {
				state.put("map", ((MapFunctionPanel) panel).editor.getDocument().get());
			} else if (panel instanceof ReducePanel) {
				state.put("reduce", ((ReducePanel) panel).reduceEditor.getDocument().get());
			} else if (panel instanceof FinalizePanel) {
				state.put("finalize", ((FinalizePanel) panel).finalizeEditor.getDocument().get());
			} else if (panel instanceof InputDataPanel) {
				final InputDataPanel dataPanel = (InputDataPanel) panel;
				state.put("query", dataPanel.queryText.getText());
				state.put("sort", dataPanel.sortText.getText());
				state.put("limit", dataPanel.limitText.getText());
			} else if (panel instanceof ScopePanel) {
				state.put("scope", ((ScopePanel) panel).scopeEditor.getDocument().get());
			} else if (panel instanceof OptionsPanel) {
				final OptionsPanel optionsPanel = (OptionsPanel) panel;
				state.put("out", optionsPanel.outText.getText());
				state.put("outAction", optionsPanel.outAction);
				state.put("db", optionsPanel.getOutputDatabase());
				state.put("sharded", optionsPanel.shardedCheck.getSelection());
				state.put("nonAtomic", optionsPanel.nonAtomicCheck.getSelection());
			}
		}

		// Keys that validation already put into options are dropped from state, so each key
		// reaches the job runner once and the validated form wins. "mapReduce" is in both maps, so
		// only the options copy remains, while "inputDB" stays in state.
		options.keySet().forEach(key -> state.remove(key));

		return this.jobRunner.buildScript(options, state);
	}

	protected void copyToClipboard() {
		final String script = buildScript();
		try {

			final TextTransfer textTransfer = TextTransfer.getInstance();
			// The Clipboard holds native resources and is disposed right after use.
			final Clipboard clipboard = new Clipboard(getDisplay());
			clipboard.setContents(new Object[] { script }, new Transfer[] { textTransfer });
			clipboard.dispose();

			// Info to the user
			Dialogs.openInfo(getShell(), "Copy Map-Reduce Script",
					"Your map-reduce script has been copied to the clipboard.", MessageDialog.INFORMATION,
					"MapReduceTab.copyStrict.success", IDialogConstants.OK_LABEL, true);

		} catch (final Throwable e) {
			Logger.error(e, "Failed to copy map-reduce command script to clipboard");
		}
	}

	protected void pasteFromClipboard() {
		// Only the first button (Yes) continues. Any other answer, including closing the dialog,
		// leaves the settings unchanged.
		final int ret = Dialogs
				.askWithToggle(getShell(), "Map-Reduce",
						"Pasting map-reduce job from clipboard. All current settings will be replaced/lost.\n\n"
								+ "Are you sure you want to continue?",
						MessageDialog.CONFIRM, "MapReduceTab.pasteFromClipboard.areYouSure", "Yes", "No", true, 1);

		// Do nothing if answered NO
		if (ret != 0) {
			return;
		}

		try {

			final TextTransfer textTransfer = TextTransfer.getInstance();
			final Clipboard clipboard = new Clipboard(getDisplay());
			final Object data = clipboard.getContents(textTransfer);
			clipboard.dispose();

			// No text in clipboard?
			if (!(data instanceof String)) {
				return;
			}

			// Load it
			final String mapReduceJob = StringUtils2.normalizeText((String) data);
			// The tab may have been closed while the dialog was open, and then nothing is loaded.
			if (isDisposed()) {
				return;
			}

			this.loadState(mapReduceJob);
		} catch (final Throwable e) {
			this.showInfo("Could not paste map-reduce query:\n\n" + e.getMessage(), "Paste map-reduce query");
		}

	}

	/**
	 * Loads state from the specified map-reduce job.
	 * 
	 * @param jobString
	 *            map-reduce job string
	 * @return true if load was successful, false otherwise
	 */
	protected boolean loadState(final String jobString) {
		// Fill in GUI from options
		final Map options = jobRunner.parseScript(jobString);

		final StringBuilder sb = new StringBuilder();
		sb.append("Loading state:\n");
		options.forEach((key, val) -> sb
				.append("\tkey=" + key + "   value=(" + val.getClass() + ") " + val.toString() + "\n"));

		Logger.debug(sb.toString());

		// An empty parse result leaves the current panels unchanged.
		if (options.isEmpty()) {
			showError("No valid map-reduce job found");
			return false;
		}

		// The database warning appears only when the job names a non-empty collection and a
		// different input database. Any answer but the first button cancels the load before any
		// panel is touched.
		if (!StringUtils2.asString(options.get("mapReduce")).isEmpty()
				&& options.containsKey("inputDB") && !this.database.equals(options.get("inputDB"))) {
			Logger.warn("Loading/pasting for different database");
			final String message = "Job was for database '" + options.get("inputDB") + "' while this job will run on database '"
					+ this.database + "'\n\nDo you want to continue?";
			final int ret = Dialogs.askWithToggle(this.getShell(), "Warning", message,
					MessageDialog.INFORMATION, "MapReduceTab.loadStateFromString.different_database",
					"Yes", "No", true, 1);

			// Cancel the load
			if (ret != 0) {
				return false;
			}
		}

		// Captured before the panels are closed so that the same kind of tab is selected again
		// once the new panels exist. This needs a selected job tab.
		final Class currentTabClass = jobTabs.getSelection().getControl().getClass();

		// Dispose existing panels
		for (final MapReducePanel panel : new ArrayList<>((Collection<MapReducePanel>) panels.values()))
			panel.close();

		// Created in the same order as in createTabs. Values missing from the parsed job leave the
		// new panels as they were created.
		final OptionsPanel optionsPanel = new OptionsPanel(this);
		final InputDataPanel inputDataPanel = new InputDataPanel(this,
				StringUtils2.asString(options.get("query")),
				StringUtils2.asString(options.get("sort")),
				StringUtils2.asString(options.get("limit")));
		final MapFunctionPanel mapFunctionPanel = new MapFunctionPanel(this);
		final ReducePanel reducePanel = new ReducePanel(this);
		final FinalizePanel finalizePanel = new FinalizePanel(this);
		final ScopePanel scopePanel = new ScopePanel(this);

		if (options.containsKey("mapReduce")) {
			this.collection = StringUtils2.asString(options.get("mapReduce"));
			this.collectionText.setText(this.collection);
		}

		if (options.containsKey("map")) {
			mapFunctionPanel.editor.getDocument().set(StringUtils2.asString(options.get("map")));
		}
		if (options.containsKey("reduce")) {
			reducePanel.reduceEditor.getDocument().set(StringUtils2.asString(options.get("reduce")));
		}

		optionsPanel.setOutput((OutAction) options.get("outAction"), StringUtils2.asString(options.get("out")));
		if (options.containsKey("db")) {
			optionsPanel.setOutputDatabase(StringUtils2.asString(options.get("db")));
		}
		if (options.containsKey("sharded")) {
			optionsPanel.shardedCheck.setSelection(Boolean.parseBoolean(options.get("sharded").toString()));
		}
		if (options.containsKey("nonAtomic")) {
			optionsPanel.nonAtomicCheck.setSelection(Boolean.parseBoolean(options.get("nonAtomic").toString()));
		}

		if (options.containsKey("finalize")) {
			finalizePanel.setSource(StringUtils2.asString(options.get("finalize")));
		}
		if (options.containsKey("scope")) {
			scopePanel.setScope(StringUtils2.asString(options.get("scope")));
		}

		// Input Data is included if any one of query, sort or limit was present, and Finalize and
		// Scope only when their own key was present. Map and Reduce are left as created.
		inputDataPanel.setIncluded(options.containsKey("query") || options.containsKey("sort")
				|| options.containsKey("limit"));
		finalizePanel.setIncluded(options.containsKey("finalize"));
		scopePanel.setIncluded(options.containsKey("scope"));

		final MapReducePanel panelToActivate = this.findPanel(currentTabClass);
		this.jobTabs.setSelection(panelToActivate.tabItem);

		this.updateToolItems(true);

		return true;
	}

	/**
	 * Returns the set limit.
	 * 
	 * @return the set limit or {@link #DEFAULT_LIMIT} if the value could not be parsed
	 */
	public int getLimit() {
		try {
			// Any failure falls back to DEFAULT_LIMIT, including empty or non-numeric text, a
			// value beyond the int range, or no Options panel. For example " 120 " gives 120 and
			// "abc" gives 50. Negative numbers pass through unchanged.
			return Integer.parseInt(((OptionsPanel) this.findPanel(OptionsPanel.class)).limitText.getText().trim());
		} catch (final Exception e) {
		}
		return DEFAULT_LIMIT;
	}

	/**
	 * Adds a result tab with the given title.
	 * 
	 * @param title
	 *            title of the result tab
	 * @return result tab object
	 */
	protected CollectionRunner addResultTab(final String title) {
		final CollectionRunner cp = new ResultTabView(this, this.resultTabs, this.mainWindow.controller, AppProperties.INSTANCE.getDefCollView());
		// Index 0 puts the newest result tab first, and it is selected at once.
		final CTabItem tabItem = WidgetUtils.createTab(this.resultTabs, SWT.NONE, 0);
		tabItem.setText(title);
		tabItem.setShowClose(true);
		tabItem.setControl(cp);
		cp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		// Make the new tab active...
		this.resultTabs.setSelection(tabItem);

		return cp;
	}

	@Override
	public boolean exportResults() {
		final CTabItem ti = this.resultTabs == null ? null : this.resultTabs.getSelection();
		final Control view = ti == null ? null : WidgetUtils.findControl(ti.getControl(), Exportable.class);
		if (view instanceof Exportable) {
			return ((Exportable) view).exportResults();
		}
		Dialogs.openError(this.getShell(), "Export", "No exportable results");
		return false;
	}

	@Override
	public void exportWith(final ExportMode mode) {
		final CTabItem ti = this.resultTabs == null ? null : this.resultTabs.getSelection();
		final Control view = ti == null ? null : WidgetUtils.findControl(ti.getControl(), Exportable.class);
		if (view instanceof Exportable) {
			((Exportable) view).exportWith(mode);
		}
	}

	/**
	 * @return true if a finished result tab is selected, false otherwise
	 */
	public boolean hasFinishedResult() {

		// Returns false while resultTabs is null. A result counts as finished only when it is no
		// longer running.
		final CTabItem ti = this.resultTabs == null ? null : this.resultTabs.getSelection();

		if (ti != null) {
			final Control ctrl = ti.getControl();
			if (ctrl instanceof ResultTab) {
				final ResultTab rt = (ResultTab) ctrl;
				return !rt.running && rt.finished;
			}
		}

		return false;
	}

	/**
	 * @return true if a result tab is selected and is busy, false otherwise
	 */
	@Override
	public boolean isActiveResultBusy() {
		// False when resultTabs is null or no ResultTab is selected.
		final CTabItem ti = this.resultTabs == null ? null : this.resultTabs.getSelection();

		if (ti != null) {
			final Control ctrl = ti.getControl();
			if (ctrl instanceof ResultTab) {
				final ResultTab rt = (ResultTab) ctrl;
				return rt.isBusy();
			}
		}
		return false;
	}

	/**
	 * Finds the panel with the given class.
	 * 
	 * @param panelClass
	 *            class of the panel to be searched
	 * @return the panel amongst the panels with the matching class
	 */
	protected MapReducePanel findPanel(final Class panelClass) {
		// Returns the first panel that is an instance of panelClass, subclasses included, or null
		// if none. With several matches the choice follows the map's unspecified order.
		for (final MapReducePanel panel : (Collection<MapReducePanel>) this.panels.values())
			if (panelClass.isInstance(panel))
				return panel;
		return null;
	}

	/**
	 * Never null: an empty string stands for no connection or no user.
	 */
	private String getUserName() {
		String user = "";
		if (this.connection != null && this.connection.getUser() != null) {
			user = this.connection.getUser().getName();
		}
		return user;
	}

	/**
	 * Shows an information dialog with the specified message.
	 * 
	 * @param msg
	 *            information message to be shown
	 * @param title
	 *            title of the dialog
	 */
	protected void showInfo(final String msg, final String title) {
		Dialogs.openInformation(this.getShell(), title, msg);
	}

	/**
	 * Shows an error message.
	 * 
	 * @param msg
	 *            error message to be shown
	 */
	protected void showError(final String msg) {
		// Errors use the same information dialog, titled "Error".
		this.showInfo(msg, "Error");
	}

}
