/*
 * Builds the SWT editor for a MongoDB aggregation pipeline on one collection or view, and runs
 * that pipeline. The stage list, the Pipeline tree, the one-tab-per-stage editors, the preview and
 * the saved script are all kept in step through `stages` and the tab folders. Edits to a stage,
 * its operator or the collection name call markDirty and refreshPreview. Running the pipeline
 * turns the enabled stage specifications into DBObjects on a worker thread, runs them through the
 * legacy driver, and posts the results back to the display thread as result tabs. `executing` and
 * `runId` let only one run proceed at a time and make late results from a cancelled run be
 * dropped. The same stages are written out as a JavaScript `aggregate` script for files, the
 * clipboard and views, and read back in through loadScript.
 */
package unnamed;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.Cursor;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoCommandException;
import com.mongodb.client.model.Collation;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.BSONObject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

/**
 * Composite that plays several roles for the surrounding window: query target, connection
 * provider, export source and database source. All widget access is meant for the display thread;
 * only the pipeline and view workers run elsewhere, and they return to the display thread through
 * asyncExec.
 */
public class AggregationComposite extends Composite implements QueryTarget, ConnectionProvider, Exportable, DatabaseSource {

	/**
	 * Plain aggregation editor: not in view mode, not a new view, and the cursor option starts
	 * off.
	 */
	public static AggregationComposite createQuery(Composite parent, int style, DatabaseConnection connection, String database, String collectionName, MainWindow parentQueryWindow) {
		return new AggregationComposite(parent, style, false, connection, database, collectionName, false, parentQueryWindow);
	}

	/**
	 * Editor for a view that does not exist yet: view mode and newView are both true, so the
	 * toolbar shows "Create View" and saving asks for a name.
	 */
	public static AggregationComposite createView(Composite parent, int style, DatabaseConnection connection, String database, String collectionName, MainWindow parentQueryWindow) {
		return new AggregationComposite(parent, style, true, connection, database, collectionName, true, parentQueryWindow);
	}

	/**
	 * Editor for an existing view, built from its stored definition by the private ViewDefinition
	 * constructor.
	 */
	public static AggregationComposite createFromView(Composite parent, int style, DatabaseConnection connection, String database, ViewDefinition view, MainWindow parentQueryWindow) {
		return new AggregationComposite(parent, style, connection, database, view, parentQueryWindow);
	}

	/**
	 * Operator name to its default specification and minimum server version, kept in insertion
	 * order so the operator combo lists them in the order they were registered.
	 */
	private final Map<String, ColumnDefinition> operators = new LinkedHashMap<>();

	private final DatabaseConnection connection;

	/**
	 * name of the database the collection belongs to
	 */
	private final String database;

	/**
	 * Fixed at construction. In view mode the cursor option is forced on and the toolbar offers
	 * create or update view instead of open and save.
	 */
	private final boolean viewMode;
	private String collectionName, viewName;
	private CTabItem aggregationTab;
	/**
	 * Stays empty when the server is older than 3.4, because createCollationTab returns early
	 * there. Every collation use goes through ifPresent, so older servers simply send no
	 * collation.
	 */
	private Optional<CollationPanel> collation = Optional.empty();
	/**
	 * True once this editor is tied to a saved file or a stored view. Only linked editors prompt
	 * to save or update before their content is replaced.
	 */
	private boolean linkedToSource;
	/**
	 * False after markDirty and true again after a load, save or view update. The save and update
	 * prompts are shown only while it is false.
	 */
	private boolean upToDate;
	MainWindow parentEditor;

	final CTabFolder editorTabs;

	/**
	 * Keyed by object identity, so each stage maps to the "Include in pipeline" checkbox of its
	 * own tab, even when two stages are equal by value.
	 */
	private final IdentityHashMap<PipelineStage, Button> stageToggles = new IdentityHashMap<>();

	private Text collectionField;
	TreeViewer stageTree;
	/**
	 * Ordered pipeline stages. The invariant is that stages.get(i).number == i + 1, and the
	 * stage's editor tab sits at that same index in editorTabs, with the Pipeline tab at index 0.
	 */
	List<PipelineStage> stages = new ArrayList<>();
	Button cursorButton, diskUseButton, explainButton;
	private boolean newView;

	private CTabItem previewTab;
	private EditorPanel previewEditor;
	ResultsPanelBase2 results;

	private ToolItem createViewItem;
	final CTabFolder resultsFolder;

	/**
	 * Set when the preview tab is shown and cleared when it is disposed; togglePreview reads it to
	 * decide which way to switch.
	 */
	boolean previewVisible;
	boolean explainEnabled;
	boolean allowDiskUse;
	boolean useCursor;
	/**
	 * Cursor batch size as text. executePipeline parses it and falls back to 50 when parsing
	 * fails. scriptPath is the file last opened or saved, or null.
	 */
	private String batchSize = "50", scriptPath;

	/**
	 * Set once the user has been asked to save or update, so the question is asked once per
	 * unsaved change; markDirty and a successful save clear it.
	 */
	private boolean promptedToSave;

	/**
	 * Guards against running two pipelines at once. executePipeline claims it with compareAndSet,
	 * and every path that finishes or aborts a run sets it back to false.
	 */
	private final AtomicBoolean executing = new AtomicBoolean();
	private ToolItem executeItem, showInputItem, showOutputItem;
	/**
	 * Increments on each run and on each cancel. Workers capture the value at start and drop their
	 * result when it has changed since. Volatile because worker threads read it.
	 */
	private volatile int runId = -1;
	final SelectionAdapter executeListener;

	private AggregationComposite(Composite parent, int style, DatabaseConnection connection, String database, ViewDefinition view, MainWindow parentQueryWindow) {
		// Builds the whole view-mode editor first; the view's pipeline is then loaded on top of it
		// as a script.
		this(parent, style, true, connection, database, view.sourceCollection, false, parentQueryWindow);

		this.viewName = view.name;

		// Writes the stored pipeline as bare JSON text. Wrapping it as
		// db.<source>.aggregate(<pipeline>); yields a script that loadScript can parse like any
		// saved query.
		final StringBuilder pipeline = new StringBuilder();
		DocumentWriter.getInstance().write(view.pipeline, pipeline, DocumentWriteMode.FIELD_VALUE_ONLY);

		this.loadScript("db." + view.sourceCollection + ".aggregate(" + pipeline.toString() + ");");

		// Set after loadScript, because what was just loaded matches the stored view: no edits are
		// pending, and the editor counts as linked to it.
		this.linkedToSource = true;
		this.upToDate = true;
		this.promptedToSave = false;
	}

	private AggregationComposite(Composite parent, int style, boolean viewMode, DatabaseConnection connection, String database, String collectionName,
								 boolean newView, MainWindow aggregationEditor2) {
		// editorTabs is final, so the folders are built in this constructor. The order matters:
		// the header and toolbar come first, then the Pipeline tab at index 0, so that stage tabs
		// can later be inserted at index stage.number.
		super(parent, style);
		this.viewMode = viewMode;
		this.newView = newView;
		this.connection = connection;
		this.database = database;
		this.collectionName = collectionName;
		this.parentEditor = aggregationEditor2;
		// A view always runs through a cursor; other editors start with the inline output mode.
		this.useCursor = viewMode;
		this.upToDate = true;
		// Built before the toolbar, since createToolbar attaches this same listener to the execute
		// item.
		this.executeListener = new ExecuteSelectionListener2(this);

		// Needs the connection, because some defaults depend on the server version, and it needs
		// collectionName, which the $graphLookup default embeds. Both fields are set just above.
		registerStageOperators();

		setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());

		this.createHeader(this);
		this.createToolbar(this);

		final Composite resultHolder = new Composite(this, SWT.NONE);
		resultHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		resultHolder.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());

		final ConnectionNode2 resultSash = new ConnectionNode2(resultHolder, SWT.VERTICAL | SWT.SMOOTH);
		resultSash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		resultSash.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
		resultSash.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Assigned before createPipelineTab, which adds a selection listener to this folder.
		this.editorTabs = new CTabFolder(resultSash, SWT.BORDER);
		this.editorTabs.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		this.editorTabs.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());

		final CTabItem aggregation = this.createPipelineTab(this.editorTabs);

		// The Options tab holds the cursor, disk-use and explain checkboxes. These options need
		// server 2.6, so on older servers the buttons stay null and updateOptionButtons skips
		// them.
		if (connection.isVersionAtLeast(2, 6)) {
			this.createOptionsTab(this.editorTabs);
		}

		// Adds a Collation tab only on servers 3.4 and later; see the collation field.
		createCollationTab(this.editorTabs);

		this.editorTabs.setSelection(aggregation);

		// Results share the vertical sash with the editor tabs; weights 3 and 3 split the height
		// equally.
		this.resultsFolder = this.createResultsFolder(resultSash);

		resultSash.setWeights(new int[]{3, 3});

		// Does nothing at this point, since no preview tab exists yet; refreshPreview returns
		// early when previewTab is null.
		this.refreshPreview();

		if (Platform.isWindows() || Platform.isMac()) {
			this.stageTree.getTree().setFocus();
		}

		// Tab-switch handling for the editor folder is delegated to a separate listener that
		// receives this composite.
		this.editorTabs.addSelectionListener(new SelectionChangeListener(this));

	}

	/**
	 * Registers the stage operators offered in the operator selection, together
	 * with their default specification and the minimum server version they need.
	 */
	private void registerStageOperators() {
		// The last two arguments of ColumnDefinition are read in createStageTab as the major and
		// minor server version the operator needs. width = 3 with 4 therefore means 3.4 or later,
		// and 3 with 2 means 3.2. The entries built without them take whatever default the class
		// gives.
		int width = 3;

		ColumnDefinition bucket = new ColumnDefinition("$bucket",
				"{" +
						"\n    groupBy: <expression>, // usually \"$path.to.field\"" +
						"\n    boundaries: [ <lowerbound1>, <lowerbound2>, ... ]," +
						"\n    default: \"Unknown\", // optional" +
						"\n    output: { count: { $sum: 1 } } // optional" +
						"\n}", width, 4);
		operators.put(bucket.name, bucket);
		ColumnDefinition bucketAuto = new ColumnDefinition("$bucketAuto",
				"{" +
						"\n    groupBy: <expression>, // usually \"$path.to.field\"" +
						"\n    buckets: 5, // number of buckets" +
						"\n    output: { count: { $sum: 1 } }, // optional" +
						"\n    granularity: \"\" // optional, supported: \"R5\", \"R10\", \"R20\", \"R40\", \"R80\", \"1-2-5\", \"E6\", \"E12\", \"E24\", \"E48\", \"E96\", \"E192\", \"POWERSOF2\" " +
						"\n}", width, 4);
		operators.put(bucketAuto.name, bucketAuto);
		ColumnDefinition count = new ColumnDefinition("$count",
				"\"count\"", width, 4);
		operators.put(count.name, count);
		ColumnDefinition facet = new ColumnDefinition("$facet",
				"{" +
						"\n    facetName1: [ /* add stages */ ]," +
						"\n    facetName2: [ /* add stages */ ]," +
						"\n    // add more facets" +
						"\n}", width, 4);
		operators.put(facet.name, facet);
		ColumnDefinition geoNear = new ColumnDefinition("$geoNear",
				"{" +
						"\n    // geoNear options" +
						"\n}"
		);
		operators.put(geoNear.name, geoNear);
		// The default names the collection being edited at construction time. It does not follow
		// later changes to the collection field.
		ColumnDefinition graphLookup = new ColumnDefinition("$graphLookup",
				"{" +
						"\n    from: \"" + collectionName + "\"," +
						"\n    startWith: \"\", // connectToField value(s) that recursive search starts with" +
						"\n    connectFromField: \"field in document from 'from'\"," +
						"\n    connectToField: \"field in document from 'from'\"," +
						"\n    as: \"name of field in output document\"," +
						"\n    maxDepth: 10, // optional" +
						"\n    depthField: \"depthField\" // optional - name of field in output documents" +
						"\n}", width, 4);
		operators.put(graphLookup.name, graphLookup);
		ColumnDefinition group = new ColumnDefinition("$group",
				"{\n\n}");
		operators.put(group.name, group);
		ColumnDefinition indexStats = new ColumnDefinition("$indexStats",
				"{" +
						"\n    // should remain empty" +
						"\n}", width, 2);
		operators.put(indexStats.name, indexStats);
		ColumnDefinition limit = new ColumnDefinition("$limit",
				" // positive integer");
		operators.put(limit.name, limit);
		ColumnDefinition lookup = new ColumnDefinition("$lookup",
				"{" +
						"\n    \"from\" : \"\"," +
						"\n    \"localField\" : \"\"," +
						"\n    \"foreignField\" : \"\"," +
						"\n    \"as\" : \"\"" +
						"\n}", width, 2);
		operators.put(lookup.name, lookup);
		ColumnDefinition match = new ColumnDefinition("$match",
				"{\n    // enter query here\n}");
		operators.put(match.name, match);
		ColumnDefinition out = new ColumnDefinition("$out",
				"\"<output-collection>\"");
		operators.put(out.name, out);
		ColumnDefinition project = new ColumnDefinition("$project",
				"{\n    // specifications\n}");
		operators.put(project.name, project);
		ColumnDefinition redact = new ColumnDefinition("$redact",
				"{" +
						"\n    // expression" +
						"\n}", 2, 6);
		operators.put(redact.name, redact);
		ColumnDefinition sample = new ColumnDefinition("$sample",
				"{\n    size: 1\n}", width, 2);
		operators.put(sample.name, sample);
		ColumnDefinition skip = new ColumnDefinition("$skip",
				"// positive integer");
		operators.put(skip.name, skip);
		ColumnDefinition sort = new ColumnDefinition("$sort",
				"{\n\n}");
		operators.put(sort.name, sort);
		ColumnDefinition sortByCount = new ColumnDefinition("$sortByCount",
				"\"$path_to_field\"", width, 4);
		operators.put(sortByCount.name, sortByCount);
		// $unwind takes an options document only from server 3.2 on, so older servers get the
		// plain path-string form as the default.
		ColumnDefinition unwind;
		if (connection.isVersionAtLeast(3, 2)) {
			unwind = new ColumnDefinition("$unwind",
					"{" +
							"\n    path : \"$path_to_an_array_field\"," +
							"\n    includeArrayIndex : \"arrayIndex\", // optional" +
							"\n    preserveNullAndEmptyArrays : false // optional" +
							"\n}", width, 2);
		} else {
			unwind = new ColumnDefinition("$unwind",
					"\"$path_to_an_array_field\"");
		}
		operators.put(unwind.name, unwind);
	}

	public boolean isViewMode() {
		return this.viewMode;
	}

	@Override
	public DatabaseConnection getClient() {
		return this.connection;
	}

	@Override
	public String getDatabase() {
		return this.database;
	}

	@Override
	public String getPrefix() {
		return this.collectionName;
	}

	public void setCollectionName(final String collectionName) {
		this.collectionName = collectionName;
		this.collectionField.setText(collectionName);
	}

	public String getViewName() {
		return this.viewName;
	}

	public void setViewName(final String viewName) {
		this.viewName = viewName;
	}

	/**
	 * Looks up the EditorPanel inside the tab's control and focuses it; tabs without one are left
	 * alone.
	 */
	private void focusTabEditor(final CTabItem item) {
		final EditorPanel editor = (EditorPanel) WidgetUtils.findControl(item.getControl(), EditorPanel.class);
		if (editor != null) {
			editor.setFocus();
		}
	}

	public void setAggregationTab(final CTabItem aggregationTab) {
		this.aggregationTab = aggregationTab;
	}

	public ResultsPanelBase2 getResults() {
		return this.results;
	}

	/**
	 * Delegates to the current result panel when it can export. Otherwise it shows an error and
	 * returns false; this also happens when no results are open, since `results` is then null.
	 */
	@Override
	public boolean exportResults() {
		final ResultsPanelBase2 panelBase = this.getResults();

		if (panelBase instanceof Exportable) {
			return ((Exportable) panelBase).exportResults();
		}

		Dialogs.openError(this.getShell(), "Export", "No exportable results");

		return false;
	}

	/**
	 * Unlike exportResults, no error is shown when the result panel cannot export.
	 */
	@Override
	public void exportWith(final ExportMode mode) {
		final ResultsPanelBase2 panelBase = this.getResults();

		if (panelBase instanceof Exportable) {
			((Exportable) panelBase).exportWith(mode);
		}

		// Runs even when nothing was exported.
		this.parentEditor.hideOperations();
	}

	private CTabItem createPipelineTab(final CTabFolder parent) {

		final CTabItem tab = WidgetUtils.createTab(parent, SWT.NONE);
		tab.setText("Pipeline");
		tab.setShowClose(false);

		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		// The tree shows `stages` through four label-provider columns. Mouse, key and context-menu
		// handling are in separate listener classes that receive this composite.
		this.stageTree = new TreeViewer(control, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		this.stageTree.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		this.stageTree.getTree().setHeaderVisible(true);
		this.stageTree.getTree().setLinesVisible(!Platform.isWindows());
		this.stageTree.getTree().addMouseListener(new StageTreeMouseListener(this, parent));

		final Menu menu = new Menu(this.stageTree.getTree());
		this.stageTree.getTree().setMenu(menu);

		final TreeViewerColumn numberColumn = new TreeViewerColumn(this.stageTree, SWT.NONE);
		numberColumn.getColumn().setText("Stage #");
		numberColumn.getColumn().setResizable(true);
		numberColumn.setLabelProvider(new StageNumberLabelProvider(this));

		final TreeViewerColumn operatorColumn = new TreeViewerColumn(this.stageTree, SWT.NONE);
		operatorColumn.getColumn().setText("Operator");
		operatorColumn.getColumn().setResizable(true);
		operatorColumn.setLabelProvider(new OperatorLabelProvider(this));

		final TreeViewerColumn specificationColumn = new TreeViewerColumn(this.stageTree, SWT.NONE);
		specificationColumn.getColumn().setText("Specification");
		specificationColumn.getColumn().setResizable(true);
		specificationColumn.setLabelProvider(new SpecificationLabelProvider(this));

		final TreeViewerColumn toggleColumn = new TreeViewerColumn(this.stageTree, SWT.NONE);
		toggleColumn.getColumn().setResizable(true);
		toggleColumn.setLabelProvider(new ToggleLabelProvider(this));

		// Column widths are relative weights 1:2:9:4, so the specification column takes 9/16 of
		// the tree width.
		final TreeColumnLayout layout = new TreeColumnLayout();
		layout.setColumnData(numberColumn.getColumn(), new ColumnWeightData(1, true));
		layout.setColumnData(operatorColumn.getColumn(), new ColumnWeightData(2, true));
		layout.setColumnData(specificationColumn.getColumn(), new ColumnWeightData(9, true));
		layout.setColumnData(toggleColumn.getColumn(), new ColumnWeightData(4, true));

		control.setLayout(layout);

		// The input is first the live list; later updates pass stages.toArray() instead, so the
		// viewer sees a fresh array after each structural change.
		this.stageTree.setContentProvider(new LineTreeContentProvider());
		this.stageTree.setInput(this.stages);

		menu.addMenuListener(new StageContextMenu(this, menu, parent));

		this.stageTree.getTree().addKeyListener(new KeyReleaseListener(this));

		// Listens on the whole editor folder, with the Pipeline tab passed in for its own
		// handling.
		this.editorTabs.addSelectionListener(new PreviewTabListener(this, tab));

		tab.setControl(control);

		return tab;
	}

	/**
	 * Result tabs are created here by the run callbacks. The listeners react to tab changes and
	 * focus on the folder.
	 */
	private CTabFolder createResultsFolder(final Composite parent) {
		CTabFolder folder = WidgetUtils.createTabFolder(parent);

		folder.addSelectionListener(new ResultsTabSelectionListener(this));
		folder.addFocusListener(new ResultsFocusListener(this));

		return folder;
	}

	/**
	 * Creates a header area for this editor. It shows the user, connection,
	 * database and collection the aggregation query is working with.
	 */
	private void createHeader(final Composite parent) {
		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(GridLayoutBuilder.swtDefaults().numColumns(8).spacing(2, 5).create());
		control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		// The user icon and name start excluded from the grid layout. They are included only when
		// the connection has a non-empty user name, so anonymous connections show no gap.
		Label user = new Label(control, SWT.NONE);
		user.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
		user.setLayoutData(GridDataBuilder.fillDefaults().exclude(true).create());

		Label userName = new Label(control, SWT.NONE);
		userName.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).exclude(true).create());

		if (!getUserName().isEmpty()) {
			userName.setText(getUserName());
			((GridData) user.getLayoutData()).exclude = false;
			((GridData) userName.getLayoutData()).exclude = false;
		}

		final Label connection = new Label(control, SWT.NONE);
		connection.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));

		final Label connectionName = new Label(control, SWT.NONE);
		connectionName.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 2).create());
		final String connectionNameValue = this.connection.getConnectionName();
		connectionName.setToolTipText(connectionNameValue);
		// Long names are cut to 22 characters for display; the tooltip keeps the full name.
		connectionName.setText(StringUtils2.abbreviate(connectionNameValue, 22));

		final Label database = new Label(control, SWT.NONE);
		database.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));

		final Label databaseName = new Label(control, SWT.NONE);
		databaseName.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 2).create());
		databaseName.setToolTipText(this.database);
		databaseName.setText(StringUtils2.abbreviate(this.database, 22));

		final Label collection = new Label(control, SWT.NONE);
		collection.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));

		this.collectionField = new Text(control, SWT.BORDER);
		this.collectionField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(4, SWT.DEFAULT).create());
		this.collectionField.setText(this.collectionName);
		// Each keystroke changes the collection the pipeline runs against, marks the editor dirty
		// and rebuilds the preview. The tab title follows the name only for unlinked, non-view
		// editors, because file-linked tabs show the file name and view tabs show the view name.
		this.collectionField.addModifyListener(event -> {
            this.collectionName = this.collectionField.getText();

            if (!AggregationComposite.this.linkedToSource && (AggregationComposite.this.aggregationTab != null) && !AggregationComposite.this.viewMode) {
                AggregationComposite.this.aggregationTab.setText("Aggregation: " + AggregationComposite.this.collectionName);
            }
            AggregationComposite.this.markDirty();
            AggregationComposite.this.refreshPreview();
        });

	}

	/**
	 * Creates a toolbar for this editor. It provides shortcut
	 * actions to perform commonly used operations, such as opening or saving
	 * the query, creating or updating a view, executing the pipeline or
	 * editing its stages.
	 */
	private void createToolbar(final Composite parent) {
		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		control.setLayout(GridLayoutBuilder.fillDefaults().numColumns(5).spacing(0, 0).extendedMargins(0, 0, 0, 3).create());

		final int defaultItemSize = WidgetUtils.scale(16);

		// Toolbar content depends on viewMode. Plain editors get open and save; view editors get
		// create or update view. Both then share the run, stage-edit and clipboard items.
		final ToolBar commands = new ToolBar(control, SWT.HORIZONTAL | SWT.RIGHT | SWT.FLAT);
		commands.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, Platform.isMac() ? 4 : 2).create());

		// Save is a drop-down whose menu holds save and save-as; DropdownListener receives the
		// tool item, the toolbar and the menu.
		if (!this.viewMode) {
			// open
			final ToolItem open = new ToolItem(commands, SWT.PUSH);
			open.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
			open.setToolTipText("&Open an aggregate query");
			open.addSelectionListener(new RefreshListener3(this));

			final Menu reloadMenu = new Menu(getShell(), SWT.POP_UP);

			final ActionMenuItem reloadSave = new ActionMenuItem(reloadMenu, SWT.PUSH);

			reloadSave.setText("Save the current aggregate query");
			reloadSave.addSelectionListener(new ReloadListener2(this));

			// Save as
			final ActionMenuItem saveAs = new ActionMenuItem(reloadMenu, SWT.PUSH);
			saveAs.setText("Save the current aggregate query as...");
			saveAs.addSelectionListener(new CloseListener(this));

			// save
			final ToolItem save = new ToolItem(commands, SWT.DROP_DOWN);
			save.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
			save.setToolTipText("Save the current aggregate query");
			save.addSelectionListener(new DropdownListener(this, save, commands, reloadMenu));

			// A separator whose control is a disabled zero-size label, giving a fixed gap of
			// defaultItemSize pixels. The same pattern is repeated below.
			final ToolItem separator1 = new ToolItem(commands, SWT.SEPARATOR);
			separator1.setWidth(defaultItemSize);

			final Label holder1 = new Label(commands, SWT.NONE);
			holder1.setEnabled(false);
			holder1.setSize(0, 0);

			separator1.setControl(holder1);
		} else {
			// newView decides between "Create View" and "Update View"; saveView switches the text
			// to "Update View" after a successful create.
			this.createViewItem = new ToolItem(commands, SWT.PUSH);
			this.createViewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));

			if (this.newView) {
				this.createViewItem.setText("Create View");
				this.createViewItem.setToolTipText("Creates a read-only view based on the current aggregate query");
				this.createViewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			} else {
				this.updateViewItemText();
				this.createViewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/edit_view_tz.png"));
			}

			this.createViewItem.addSelectionListener(new ShowListener(this));

			final ToolItem separator1 = new ToolItem(commands, SWT.SEPARATOR);
			separator1.setWidth(defaultItemSize);

			final Label holder1 = new Label(commands, SWT.NONE);
			holder1.setEnabled(false);
			holder1.setSize(0, 0);

			separator1.setControl(holder1);
		}

		// run
		this.executeItem = new ToolItem(commands, SWT.PUSH);
		this.executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
		this.executeItem.setToolTipText("Execute full pipeline (F5)");
		this.executeItem.addSelectionListener(this.executeListener);

		// input
		this.showInputItem = new ToolItem(commands, SWT.PUSH);
		this.showInputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
		this.showInputItem.setToolTipText("Show the input to the selected stage (F6)");
		this.showInputItem.addSelectionListener(new EditListener(this));

		// output
		this.showOutputItem = new ToolItem(commands, SWT.PUSH);
		this.showOutputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
		this.showOutputItem.setToolTipText("Show the output from the selected stage (F7)");
		this.showOutputItem.addSelectionListener(new ShowStageOutputListener(this));

		// clear results
		final ToolItem empty = new ToolItem(commands, SWT.PUSH);
		empty.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
		empty.setToolTipText("Clear the result tabs");
		empty.addSelectionListener(new SaveAllListener(this));

		final ToolItem separator2 = new ToolItem(commands, SWT.SEPARATOR);
		separator2.setWidth(defaultItemSize);

		final Label holder2 = new Label(commands, SWT.NONE);
		holder2.setEnabled(false);
		holder2.setSize(0, 0);

		separator2.setControl(holder2);

		// Add stage at the end, before or after the selected stage, shown from a drop-down on the
		// add item.
		final Menu addMenu = new Menu(this.getShell(), SWT.POP_UP);

		final ActionMenuItem addItem = new ActionMenuItem(addMenu, SWT.PUSH);
		addItem.setText("&Add New Stage");
		addItem.addSelectionListener(new ToggleListener(this));

		final ActionMenuItem addBefore = new ActionMenuItem(addMenu, SWT.PUSH);
		addBefore.setText("Add New Stage &Before Selected Stage");
		addBefore.addSelectionListener(new PreviousListener(this));

		final ActionMenuItem addAfter = new ActionMenuItem(addMenu, SWT.PUSH);
		addAfter.setText("Add New Stage A&fter Selected Stage");
		addAfter.addSelectionListener(new NextListener(this));

		// add
		final ToolItem add = new ToolItem(commands, SWT.DROP_DOWN);
		add.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
		add.setToolTipText("Add a new stage to the pipeline");
		add.addSelectionListener(new AddStageDropdownListener(this, add, commands, addMenu));

		// edit
		final ToolItem edit = new ToolItem(commands, SWT.PUSH);
		edit.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_gt.png"));
		edit.setToolTipText("Edit the selected stage");
		edit.addSelectionListener(new EditStageListener(this));

		// Move up
		final ToolItem up = new ToolItem(commands, SWT.PUSH);
		up.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up.png"));
		up.setToolTipText("Move the selected stage up to earlier in the pipeline");
		up.addSelectionListener(new MoveStageUpListener(this));

		// Move down
		final ToolItem down = new ToolItem(commands, SWT.PUSH);
		down.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down.png"));
		down.setToolTipText("Move the selected stage down to later in the pipeline");
		down.addSelectionListener(new MoveStageDownListener(this));

		// Delete
		final ToolItem delete = new ToolItem(commands, SWT.PUSH);
		delete.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
		delete.setToolTipText("Delete the selected stage from the pipeline");
		delete.addSelectionListener(new DeleteStageListener(this));

		final ToolItem separator3 = new ToolItem(commands, SWT.SEPARATOR);
		separator3.setWidth(defaultItemSize);

		final Label holder3 = new Label(commands, SWT.NONE);
		holder3.setEnabled(false);
		holder3.setSize(0, 0);

		separator3.setControl(holder3);

		// Copy
		final ToolItem copy = new ToolItem(commands, SWT.PUSH);
		copy.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		copy.setToolTipText("Copies the current aggregate query to the clipboard");
		copy.addSelectionListener(new CopyQueryListener(this));

		// Paste
		final ToolItem paste = new ToolItem(commands, SWT.PUSH);
		paste.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
		paste.setToolTipText("Pastes an aggregate query from the clipboard");
		paste.addSelectionListener(new PasteQueryListener(this));

		// The indent lines this link up past the toolbar by one default item width plus one pixel.
		final Link operatorReference = new Link(control, SWT.NONE);
		operatorReference.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(1 + defaultItemSize, Platform.isMac() ? 4 : 2).create());
		operatorReference.setText("<a>Operator Quick Reference</a>");
		operatorReference.addSelectionListener(new OperatorReferenceLinkListener(this));

		final Link tutorial = new Link(control, SWT.NONE);
		tutorial.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(Platform.isMac() ? 0 : 6, Platform.isMac() ? 4 : 2).create());
		tutorial.setText("<a>Aggregation Tutorial</a>");
		tutorial.addSelectionListener(new TutorialLinkListener(this));

	}

	/**
	 * Returns early when the item was never created, which is the plain-editor case, or is already
	 * disposed.
	 */
	private void updateViewItemText() {
		if (WidgetUtils.isDisposed(this.createViewItem)) {
			return;
		}

		this.createViewItem.setText("Update View");
		this.createViewItem.setToolTipText("Updates the read-only view to use the current aggregate query");
	}

	/**
	 * Selects the equivalent tree item for the stage with
	 * the provided number in the stage tree viewer.
	 *
	 * @param number the stage number
	 */
	final void selectStage(int number) {
		// Stage numbers are 1-based. Out-of-range numbers, such as 0 or size + 1, do nothing.
		if ((number < 1) || (number > this.stages.size())) {
			return;
		}

		// The tree item is matched by stage object, so the selection follows the stage even after
		// reordering.
		final PipelineStage stage = this.stages.get(number - 1);

		if (stage == null) {
			return;
		}

		final TreeItem item = TreeItemUtils.findItem(this.stageTree.getTree().getItems(), stage);

		if (item == null) {
			return;
		}

		this.stageTree.getTree().setSelection(item);
	}

	/**
	 * Switches the preview visibility mode between enabled and disabled.
	 */
	public void togglePreview() {
		if (this.previewVisible) {
			this.hidePreview();
		} else {
			this.showPreview();
		}
	}

	private void showPreview() {
		// The preview tab is created on demand. After hidePreview disposes it, it is rebuilt here,
		// and createPreviewTab fills it with the current script.
		if (this.previewTab == null) {
			this.createPreviewTab(this.editorTabs);
		}

		this.editorTabs.setSelection(this.previewTab);

		this.previewVisible = true;
	}

	private void hidePreview() {
		// Checked before disposing: once the tab is disposed, the selection can no longer be
		// compared with it.
		final boolean activeTab = this.editorTabs.getSelection() == this.previewTab;

		if ((this.previewTab != null) && !this.previewTab.isDisposed()) {
			this.previewTab.dispose();
		}

		this.previewTab = null;
		this.previewEditor = null;
		this.previewVisible = false;

		// Only when the preview was the visible tab does the user go back to the Pipeline tab at
		// index 0, with focus on the stage tree.
		if (activeTab) {
			this.editorTabs.setSelection(0);
			this.stageTree.getTree().setFocus();
		}
	}

	/**
	 * @return has pipeline tab selected
	 */
	final boolean isPipelineTabSelected() {
		// Relies on the Pipeline tab always being the first tab of editorTabs.
		return this.editorTabs.getSelectionIndex() == 0;
	}

	/**
	 * @return has any stage tab selected
	 */
	final boolean isStageTabSelected() {
		// Stage tabs occupy indexes 1 to stages.size(). The Options, Collation and Preview tabs
		// follow them. With 3 stages, index 3 is stage 3 and index 4 is not a stage tab.
		final int index = this.editorTabs.getSelectionIndex();
		return (index > 0) && (index <= this.stages.size());
	}

	/**
	 * Obtains the selected stage: the one selected in the stage tree when the
	 * Pipeline tab is shown, or the stage of the visible stage tab.
	 *
	 * @return a stage or null if one cannot be selected
	 */
	final PipelineStage getSelectedStage() {
		// Only the first segment of the first selected path counts, so with several rows selected
		// the first one wins.
		if (this.isPipelineTabSelected()) {
			PipelineStage stage = null;
			final ISelection selection = this.stageTree.getSelection();

			if (selection instanceof TreeSelection) {
				final TreePath[] paths = ((TreeSelection) selection).getPaths();

				if ((paths != null) && (paths.length > 0)) {
					final Object first = paths[0].getFirstSegment();

					if (first instanceof PipelineStage) {
						stage = (PipelineStage) first;
					}
				}
			}

			return stage;
		} else if (this.isStageTabSelected()) {
			final int index = this.editorTabs.getSelectionIndex();
			return this.stages.get(index - 1);
		}

		return null;
	}

	/**
	 * stage.number is 1-based, so stages.get(stage.number) is the next stage. For stage 2 of 4
	 * this swaps with stage 3. The last stage does not move.
	 */
	void moveStageDown(PipelineStage stage) {
		if (stage.number < this.stages.size()) {
			this.swapStages(stage, this.stages.get(stage.number));

			this.markDirty();
		}
	}

	/**
	 * stages.get(number - 2) is the previous stage; stage 1 does not move.
	 */
	void moveStageUp(PipelineStage stage) {
		if (stage.number > 1) {
			this.swapStages(stage, this.stages.get(stage.number - 2));

			this.markDirty();
		}
	}

	final void focusResults() {
		WidgetUtils.focusSelectedTab(this.resultsFolder);
	}

	/**
	 * Dropping `results` makes exportResults report nothing to export until the next run.
	 */
	final void clearResults() {
		for (final CTabItem item : this.resultsFolder.getItems()) {
			item.dispose();
		}
		this.results = null;
	}

	final void updateButtonsState(final CTabItem item) {
		// The input and output buttons work on a stage, so they follow whether one is selected.
		if (!this.executing.get()) {
			final boolean stageSelected = (item.getData() instanceof PipelineStage) || (this.getSelectedStage() != null);
			this.showInputItem.setEnabled(stageSelected);
			this.showOutputItem.setEnabled(stageSelected);
		}
	}

	/**
	 * Runs every stage, up to stages.size(), and skips disabled ones. Each of the three callbacks
	 * builds a result tab for one outcome. "full" is used when no stage is enabled and shows the
	 * whole collection. The cursor callback handles cursor mode. The inline callback handles
	 * inline and explain output.
	 */
	final void runFullPipeline() {
		this.executePipeline(
				this.stages.size(),
				false,
				full -> {
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText("Full pipeline");

					// The document list passed to "full" is the single CommandDocument("find")
					// built by executePipeline, so the runner shows a plain find on the
					// collection.
					CollectionRunner runner = new FullPipelineListView(this, this.resultsFolder, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView());
					runner.setEmbedded(true);
					runner.showDocuments(connection, database, collectionName, full);

					resultTab.setControl(runner);
					this.results = runner;

					this.resultsFolder.setSelection(resultTab);
					WidgetUtils.showTabFolder(this.resultsFolder);
				},
				(cursor, duration) -> {
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText("Full pipeline");

					// The cursor is handed to the view unread; the duration covers only the
					// aggregate call that opened it.
					CursorResultsView results = new FullPipelineCursorView(this, this.resultsFolder, cursor, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView());
					results.setEmbedded(true);
					results.setSourceName("Aggregation Output");
					results.setDuration(duration);

					resultTab.setControl(results);
					this.results = results;

					this.resultsFolder.setSelection(resultTab);
					WidgetUtils.showTabFolder(this.resultsFolder);
				},
				(documents, duration) -> {
					// Example: 1 document gives "Full pipeline, 1 result", and 12 give "Full
					// pipeline, 12 results". The boolean passed to the view is whether there is
					// more than one document.
					final String messageText = "Full pipeline, " + documents.size() + " " + StringUtils2.pluralize("result", documents.size());
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText(messageText);
					PagedDocumentsPanel results = new FullPipelineInlineView(this, this.resultsFolder, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView(), documents.size() > 1);
					results.setEmbedded(true);
					results.setDuration(duration);

					resultTab.setControl(results);
					this.results = results;

					this.resultsFolder.setSelection(resultTab);
					// Filled once the tab has placed and sized it: filled before, at zero size, the
					// first result tab of the folder paints blank until another tab is chosen.
					results.setDocuments(documents);

					WidgetUtils.showTabFolder(this.resultsFolder);
				}
		);
	}

	/**
	 * Loads the output of parsing the provided script
	 * to the current aggregate composite.
	 *
	 * @param script the JavaScript containing the aggregate query script
	 * @return true if the script was parsed successfully; false otherwise
	 */
	public boolean loadScript(String script) {
		// The parser fills these two lists: per-aggregation errors and parsed aggregations. Syntax
		// errors are kept by the parser itself.
		final List<ParsedAggregation> aggregationList = new ArrayList<>();
		final List<AggregationParseException> errorList = new ArrayList<>();

		// Receives viewMode, so the parser can treat view scripts differently.
		final ScriptParser scriptParser = new AggregationScriptParser(this, script, this.viewMode, errorList, aggregationList);

		try {
			scriptParser.parse();

			Logger.debug("Aggregate script parsing finished:\nSyntax errors: {0}\nAggr errors: {1}\nAggrs: {2}", scriptParser.getSyntaxErrors(), errorList, aggregationList);

			// Each failure below is thrown so that the single catch can log it and show one error
			// dialog; the editor state is changed only after all checks pass.
			if (scriptParser.getSyntaxErrors().size() > 0) {
				throw new Exception("Syntax errors on script:\n" + String.join("\n", scriptParser.getSyntaxErrors()));
			}

			// A single error is rethrown as is. Several are joined into one message, one per line,
			// with the first kept as the cause.
			if (errorList.size() > 0) {
				if (errorList.size() == 1) {
					throw errorList.get(0);
				} else {
					String errors = String.join("\n", errorList.stream().map(t -> t.getMessage()).collect(Collectors.toList()));
					throw new Exception("Multiple errors:\n" + errors, errorList.get(0));
				}
			}

			// Exactly one aggregate call must be present. A script with zero or with two calls is
			// rejected.
			if (aggregationList.size() < 1) {
				throw new IllegalStateException("Script does not contain a valid aggregation query");
			} else if (aggregationList.size() > 1) {
				throw new IllegalStateException("Script should contain only one aggregation query");
			}

			// Locals start false, so options missing from the script switch the matching settings
			// off instead of keeping the earlier values.
			boolean useCursor = false;
			boolean allowDiskUse = false;
			boolean explain = false;

			final String collectionName = (String) aggregationList.get(0).first;
			final List stages = (List) aggregationList.get(0).second;

			final Map options = (Map) aggregationList.get(0).options;

			// Cursor mode counts only when the script gives `cursor` as a document with a
			// batchSize key. A bare `cursor: {}` leaves it off. The batch size value itself is not
			// taken over.
			if (options.containsKey("cursor")) {
				final Object cursor = options.get("cursor");

				if ((cursor instanceof Map) && (((Map) cursor).containsKey("batchSize"))) {
					useCursor = true;
				}
			}

			// Values are compared as text, so only a value that reads "true" (any case) enables
			// the option.
			if (options.containsKey("allowDiskUse")) {
				boolean bool = Boolean.parseBoolean(StringUtils2.asString(options.get("allowDiskUse")));
				if (bool) {
					allowDiskUse = true;
				}
			}

			if (options.containsKey("explain")) {
				boolean bool = Boolean.parseBoolean(StringUtils2.asString(options.get("explain")));
				if (bool) {
					explain = true;
				}
			}

			// Applied only when a Collation tab exists. The parsed map goes through Gson JSON and
			// then BasicDBObject.parse to become a DBObject; a script without collation clears the
			// panel.
			this.collation.ifPresent(p -> {
				if (options.containsKey("collation")) {
					p.setCollation(
							BasicDBObject.parse(new Gson().toJson(options.get("collation")))
					);
				} else {
					p.setCollation(null);
				}
			});

			// loadStages replaces all stage tabs. The collection is set afterwards through the
			// field, whose modify listener then marks the editor dirty and refreshes the preview.
			// Callers that load a clean state reset upToDate after this returns.
			this.loadStages(stages);
			this.collectionName = collectionName;
			this.collectionField.setText(this.collectionName);

			// View mode forces the cursor whatever the script says.
			this.useCursor = this.viewMode || useCursor;
			this.allowDiskUse = allowDiskUse;
			this.explainEnabled = explain;

			this.updateOptionButtons();

			return true;
		} catch (Exception e) {
			Logger.debug(e, "Unable to parse script.");

			Dialogs.openError(this.getShell(), "Aggregate Query Parse Error", "Unable to parse the aggregate query script:\n\n" + e.getMessage());
		}

		return false;
	}

	/**
	 * Updates the current tab's name to the name
	 * of the provided path.
	 *
	 * @param path a path to the save location of this aggregate query
	 */
	public void updateTabTitle(final String path) {
		// The tab shows only the file name, without its directory.
		final String title = new File(path).getName();
		final CTabItem tab = WidgetUtils.findTabItem(this);

		if (tab != null) {
			tab.setText(title);
		}
	}

	/**
	 * Also clears promptedToSave, so the next prompt point asks again about the new change.
	 */
	final void markDirty() {
		this.upToDate = false;
		this.promptedToSave = false;
	}

	/**
	 * Checks run in this order: not linked, already asked, disposed, no pending change, no tab.
	 * promptedToSave is set before the last three, so being disposed or up to date also uses up
	 * the one question for this round of changes.
	 */
	public void promptToUpdateView() {
		if (!this.linkedToSource) {
			return;
		}

		if (this.promptedToSave) {
			return;
		}

		this.promptedToSave = true;

		if (this.isDisposed()) {
			return;
		}

		if (this.upToDate) {
			return;
		}

		final CTabItem selection = WidgetUtils.findTabItem(this);
		if (selection == null) {
			return;
		}

		// A blank tab title falls back to a generic "current view" wording.
		final String viewName = Strings.nullToEmpty(selection.getText()).trim().isEmpty()
				? "current view"
				: "view '" + selection.getText() + "'";

		// Brings this editor's tab forward, so the user sees which editor the question is about.
		WidgetUtils.selectTabItem(this);

		if (Dialogs.openQuestion(
				this.getShell(),
				"Update View",
				"The " + viewName + " contains changes which have not yet been updated.\n\nWould you like to update the view now?"
		)) {
			saveView(false);
		}
	}

	/**
	 * Mirrors promptToUpdateView with the same order of checks and the same one-question flag, but
	 * offers saveScript.
	 */
	public void promptToSaveQuery() {
		if (!this.linkedToSource) {
			return;
		}

		if (this.promptedToSave) {
			return;
		}

		this.promptedToSave = true;

		if (this.isDisposed()) {
			return;
		}

		if (this.upToDate) {
			return;
		}

		final CTabItem selection = WidgetUtils.findTabItem(this);
		if (selection == null) {
			return;
		}

		final String viewName = Strings.nullToEmpty(selection.getText()).trim().isEmpty()
				? "current aggregate query"
				: "aggregate query '" + selection.getText() + "'";

		WidgetUtils.selectTabItem(this);

		if (Dialogs.openQuestion(
				this.getShell(),
				"Save Aggregate Query",
				"The " + viewName + " contains unsaved changes.\n\nWould you like to save the changes now?"
		)) {
			saveScript();
		}
	}

	@Override
	public void openScript() {
		// The user is asked to save pending changes before the file dialog opens, since loading
		// replaces the current pipeline.
		try {
			this.promptToSaveQuery();

			WidgetUtils.openFile(this.getShell(),
					"Open Aggregate Query Script",
					new String[]{"*.js", "*.txt", "*"},
					new String[]{"JavaScript File (*.js)", "Text File (*.txt)", "All Files (*.*)"},
					(Consumer<Exception>) e -> {
						if (this.isDisposed()) {
							return;
						}

						// Both callbacks check disposal first and then hop to the display thread
						// with asyncExec, so they may be called from any thread.
						this.getDisplay().asyncExec(
								() -> Dialogs.openError(this.getShell(), "Open Aggregate Query Script", "Could not open aggregate query script:\n\n" + e.getMessage())
						);
					},
					(BiConsumer<String, String>) (fileName, script) -> {
						if (this.isDisposed()) {
							return;
						}

						// Linking to the file and setting the tab title happen only when the
						// script parsed; after a failed parse the editor keeps its earlier file
						// and state.
						this.getDisplay().asyncExec(() -> {
							if (this.loadScript(script)) {
								this.scriptPath = fileName;
								this.upToDate = true;
								this.linkedToSource = true;
								this.updateTabTitle(fileName);
							}
						});
					});
		} catch (Throwable t) {
			Dialogs.openError(this.getShell(), "Execution Error", "Could not execute the operation. Please try again.");
			Logger.error(t, "Could not execute the operation. Please try again.");
		}
	}

	/**
	 * View editors are not asked to save first, because paste never unlinks them from their view.
	 */
	final void pasteQuery() {
		if (!this.isViewMode()) {
			this.promptToSaveQuery();
		}

		try {
			final TextTransfer text = TextTransfer.getInstance();

			// A new clipboard is opened for each paste and disposed right after reading. Content
			// that is not text returns without a change.
			final Clipboard clipboard = new Clipboard(this.getDisplay());
			final Object content = clipboard.getContents(text);

			clipboard.dispose();

			if (!(content instanceof String)) {
				return;
			}

			final String script = StringUtils2.normalizeText((String) content);

			if (this.isDisposed()) {
				return;
			}

			// markDirty runs before upToDate is set back to true, so promptedToSave is reset while
			// the result still counts as up to date. Plain editors are unlinked from their file,
			// so later saves go through save-as.
			if (this.loadScript(script)) {
				this.markDirty();
				this.scriptPath = null;
				this.upToDate = true;

				if (!this.isViewMode()) {
					this.linkedToSource = false;
				}
			}
		} catch (Throwable e) {
			Dialogs.openInformation(
					this.getShell(),
					"Paste Aggregation Query",
					"Could not paste aggregation query:\n\n" + e.getMessage()
			);
		}
	}

	@Override
	public void revertScript() {
		// Without a file (never saved or opened, or since removed) there is nothing to go back to.
		if ((this.scriptPath == null) || !new File(this.scriptPath).exists()) {
			return;
		}
		// Reads the file as UTF-8. upToDate is restored only when the content parsed.
		try {
			if (this.loadScript(new String(java.nio.file.Files.readAllBytes(new File(this.scriptPath).toPath()), java.nio.charset.StandardCharsets.UTF_8))) {
				this.upToDate = true;
			}
		} catch (java.io.IOException e) {
			Dialogs.openError(this.getShell(), "Revert Script", "Could not read aggregate query script:\n\n" + e.getMessage());
		}
	}

	/**
	 * Stages are checked for valid JSON first. An existing file is overwritten in place; a missing
	 * or never-set path goes to save-as.
	 */
	@Override
	public void saveScript() {
		if (!this.validateStages()) {
			return;
		}

		// Checking that the file exists sends a deleted file through save-as instead of silently
		// writing it again.
		if ((this.scriptPath != null) && (new File(this.scriptPath).exists())) {
			this.saveScriptTo(this.scriptPath);
		} else {
			this.saveScriptAs();
		}
	}

	@Override
	public void saveScriptAs() {
		if (!this.validateStages()) {
			return;
		}

		// The dialog confirms overwrites and starts from the current path. A null path means the
		// user cancelled.
		try {
			FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
			dialog.setText("Save Aggregate Query Script");
			dialog.setOverwrite(true);
			dialog.setFilterExtensions(new String[]{"*.js", "*.txt", "*"});
			dialog.setFilterNames(new String[]{"JavaScript File (*.js)", "Text File (*.txt)", "All Files (*.*)"});
			WidgetUtils.presetPath(dialog, this.scriptPath);
			String path = dialog.open();
			if (path == null) {
				return;
			}

			this.saveScriptTo(path);

		} catch (Throwable t) {
			Dialogs.openError(this.getShell(), "Execution Error", "Could not execute the operation. Please try again.");
			Logger.error(t, "Could not execute the operation. Please try again.");
		}
	}

	private void saveScriptTo(String path) {
		StringUtils2.writeFile(
				path,
				this.buildScript(),
				() -> {
					// Runs only after a successful write: it links the editor to the new path,
					// clears the dirty state and updates the tab title on the display thread.
					this.scriptPath = path;
					this.upToDate = true;
					this.promptedToSave = false;
					this.linkedToSource = true;

					this.getDisplay().asyncExec(() -> {
						if (this.isDisposed()) {
							return;
						}

						this.updateTabTitle(path);
					});
				},
				(Consumer<Exception>) e -> {
					// A write error is logged and then shown under the parent window's shell, but
					// only while that shell is still alive.
					Logger.debug(e);

					if (this.isDisposed()) {
						return;
					}

					this.getDisplay().asyncExec(() -> {
						if ((this.parentEditor != null) && (this.parentEditor.getShell() != null) && !this.parentEditor.getShell().isDisposed()) {
							Dialogs.openError(this.parentEditor.getShell(), "Save Aggregate Query Script", "Could not save aggregate query script:\n\n" + e.getMessage());
						}
					});
				},
				"Aggregation"
		);
	}

	/**
	 * Creates or replaces a MongoDB view from the enabled stages. The command runs on a daemon
	 * thread; success and failure both return to the display thread. withoutAsking is passed on to
	 * onViewUpdated.
	 */
	final void saveView(boolean withoutAsking) {
		final String collectionName = this.collectionField.getText().trim();
		final String viewName;

		// Plain editors and new views ask for a name; the default is "<collection>_view", so
		// "orders" suggests "orders_view". Any result other than 0 (OK) cancels. Existing views
		// keep their name.
		if (!this.viewMode || this.newView) {
			final InputDialog dialog = new InputDialog(this.parentEditor.getShell(), "Create View", "Enter view name:", collectionName + "_view", null);

			if (dialog.open() != 0) {
				return;
			}

			viewName = dialog.getValue();
		} else {
			viewName = this.getViewName();
		}

		final Display display = this.getDisplay();
		final Shell shell = this.getShell();
		// Reads the run counter shared with pipeline runs, so a newer run suppresses this error
		// dialog.
		final int runId = this.runId;

		// Parses every stage up to stages.size() and leaves out disabled ones. A null result means
		// a stage has invalid JSON; parseStages has already posted the error dialog, so the save
		// stops here.
		final List updatedStages = this.parseStages(this.stages.size(), false, null);

		if (updatedStages == null) {
			return;
		}

		final BasicDBList aggregationPipeline = new BasicDBList();
		aggregationPipeline.addAll(updatedStages);

		final ViewDefinition view = new ViewDefinition();
		view.name = viewName;
		view.sourceCollection = collectionName;
		// The list is wrapped in a document so that BsonConverter converts it as a field; then the
		// field is read back out.
		view.pipeline = BsonConverter.toTree(new BasicDBObject("pipeline", aggregationPipeline), "").getField("pipeline");

		// For an existing view, its options are read first with listCollections. Then the view is
		// dropped and created again, since this code has no in-place update step.
		final Runnable action = () -> {
			try {
				if (!this.connection.isVersionAtLeast(3, 4)) {
				}
				final com.mongodb.DB dataBase = ((MongoClient) this.connection.getMongoClient()).getDB(this.database);
				DBObject previous = null;
				// The first batch of the filtered listCollections reply holds at most the view
				// with this exact name. Its "options" document keeps the earlier definition so it
				// can be restored.
				if (!newView) {
					final CommandResult info = dataBase.command(new BasicDBObject("listCollections", 1).append("filter", new BasicDBObject("name", viewName)));
					final List<?> batch = (List<?>) ((DBObject) info.get("cursor")).get("firstBatch");
					if (!batch.isEmpty()) {
						previous = (DBObject) ((DBObject) batch.get(0)).get("options");
					}
					final DBCollection existingView = dataBase.getCollection(viewName);
					existingView.drop();
				}
				// The create command with viewOn and pipeline defines the view; the collation is
				// added only when the panel exists and holds one.
				final DBObject command = new BasicDBObject();
				command.put("create", viewName);
				command.put("viewOn", collectionName);
				command.put("pipeline", aggregationPipeline);
				this.collation.ifPresent(p -> {
					p.getCollation().ifPresent(c -> {
						command.put("collation", c);
					});
				});
				// When the create fails, the dropped view is created again from `previous` before
				// the error is raised. `previous` is null for new views and for names that
				// listCollections did not find.
				final CommandResult result = dataBase.command(command);

				if (!result.ok()) {
					// The dropped view is re-created from its previous definition.
					if (previous != null) {
						final DBObject restore = new BasicDBObject("create", viewName);
						restore.putAll(previous);
						dataBase.command(restore);
					}
					throw new Exception(result.getErrorMessage());
				}
			} catch (Exception e) {
				// The error is shown only when the display, this editor and the shell all still
				// exist, and no pipeline run or cancel has changed runId since the save began.
				if (display.isDisposed()) {
					return;
				}

				display.asyncExec(() -> {
					if (this.isDisposed()) {
						return;
					}

					if (shell.isDisposed()) {
						return;
					}

					if (runId != this.runId) {
						return;
					}

					Dialogs.openInformation(shell, this.viewMode ? "Update View" : "Create View", "Could not " + (this.viewMode ? "update" : "create") + " view:\n\n" + e.getMessage());
				});

				return;
			}

			if (display.isDisposed()) {
				return;
			}

			// The parent window is told first, even if this editor was closed meanwhile. The
			// editor's own fields and tab title are updated only while it is alive.
			display.asyncExec(() -> {
				if (newView) {
					this.parentEditor.onViewCreated(EditorTabManager.forShell(shell), this.connection, this.database, view);
				} else {
					this.parentEditor.onViewUpdated(EditorTabManager.forShell(shell), connection, database, view, withoutAsking);
				}

				if (this.isDisposed()) {
					return;
				}

				this.setViewName(viewName);
				this.updateViewItemText();

				final CTabItem selection = WidgetUtils.findTabItem(this);

				if (selection != null) {
					selection.setText("View: " + viewName);
				}

				// After the first successful create, later saves of this editor take the update
				// path: the existing view is dropped and created again.
				this.newView = false;
				this.linkedToSource = true;
				this.upToDate = true;
			});
		};

		// The view command runs off the display thread, so a slow server does not freeze the UI.
		new NamedDaemonThread(action, "AggregationComposite:executePipelineWorker").start();
	}

	/**
	 * Checks every stage, including disabled ones, because saved scripts keep disabled stages too.
	 * It stops at the first invalid stage, posts its error dialog and returns false.
	 */
	private boolean validateStages() {
		final DateParser dateParser = new DateParser();

		for (final PipelineStage stage : this.stages) {
			try {
				// Wrapping the specification as {spec:\n...\n} lets non-document values such as
				// "count" or a number parse as JSON. It shifts the reported line by one, which is
				// why the dialog shows getLine() - 1.
				dateParser.parse("{spec:\n" + stage.specification + "\n}");
			} catch (JsonSyntaxException wb) {
				// Also re-enables the run items and clears `executing`, just as a failed run
				// would. "Go To Error" opens the stage tab with the caret at the bad spot.
				this.getDisplay().asyncExec(() -> {
					this.enableRunItems();
					this.executing.set(false);

					if (Dialogs.openCustom(
							this.getShell(),
							"Stage " + stage.number + " specification contains errors",
							"The aggregation query cannot be saved as the specification of Stage " + stage.number + " contains invalid JSON:\n" + wb.getMessage() + " at line " + (wb.getLine() - 1) + ", col " + wb.getColumn() + "\n\nPlease correct any errors and then try saving again.",
							1,
							"Go To &Error",
							"&Cancel",
							true
					) == 0) {
						this.selectStageError(stage.number, wb.getLine() - 1, wb.getColumn());
					}
				});

				return false;
			}
		}

		return true;
	}

	/**
	 * Appends after the last stage: with 3 stages it inserts at position 4, and that number is
	 * returned.
	 */
	public int addStage() {
		final int index = this.stages.size() + 1;

		this.insertStage(index);

		return index;
	}

	/**
	 * `tab` is a 1-based stage position. The value is clamped to 1..size+1, so 0 inserts first and
	 * anything past the end appends. The new stage is an enabled $match with an empty document.
	 */
	public void insertStage(final int tab) {
		int index = Math.min(Math.max(tab - 1, 0), this.stages.size());

		final PipelineStage stage = new PipelineStage(index + 1, "$match", "{\n\n}");

		this.stages.add(index, stage);

		// Refresh the stage numbers and tab names
		final int length = this.stages.size();

		// Stages after the new one each move up by one number, keeping number == index + 1.
		// Inserting at 2 into [1,2,3] makes the old 2 and 3 into 3 and 4.
		for (int i = index + 1; i < length; i++) {
			final PipelineStage next = this.stages.get(i);
			next.number++;

			this.refreshStageTabTitle(next);
		}

		// The new tab is created after the renumbering, because createStageTab places it at index
		// stage.number.
		this.stageTree.setInput(this.stages.toArray());

		this.createStageTab(stage);
		this.markDirty();
		this.refreshPreview();
	}

	/**
	 * Replaces the whole pipeline. The list holds PipelineStage objects from the script parser, in
	 * order, and their numbers are taken as given.
	 */
	public void loadStages(final List list) {
		this.clearStages();

		for (final Object o : list) {
			final PipelineStage stage = (PipelineStage) o;

			this.stages.add(stage);
			this.createStageTab(stage);
		}

		this.stageTree.setInput(this.stages.toArray());
		this.refreshPreview();
	}

	/**
	 * Swaps positions by the stages' current numbers, then exchanges the numbers, so each stage's
	 * number again matches its list index.
	 */
	public void swapStages(final PipelineStage stage1, final PipelineStage stage2) {
		this.stages.set(stage1.number - 1, stage2);
		this.stages.set(stage2.number - 1, stage1);

		int previous = stage1.number;

		stage1.number = stage2.number;
		stage2.number = previous;

		// Both tabs are disposed and created again at their new indexes, because a stage tab's
		// position is tied to its number.
		this.disposeStageTab(stage1);
		this.createStageTab(stage1);
		this.disposeStageTab(stage2);
		this.createStageTab(stage2);
		this.stageTree.setInput(this.stages.toArray());
		this.refreshPreview();
	}

	/**
	 * Stage may be null when no stage is selected; the item is then disabled and offers "Disable
	 * Stage". The green icon marks the enable action and the gray one the disable action.
	 */
	private void addToggleMenuItem(final PipelineStage stage, final Menu stageMenu) {
		final ActionMenuItem toggleItem = new ActionMenuItem(stageMenu, SWT.NONE);
		toggleItem.setImage(ImageLoader.getImage(((stage != null) && !stage.enabled) ? "/t3/utils/fc/16x16/light_circle_green.png" : "/t3/utils/fc/16x16/light_circle_gray.png"));
		toggleItem.setText((stage != null) && !stage.enabled ? "Enable Stage" : "Disable Stage");
		toggleItem.setEnabled(stage != null);
		toggleItem.addSelectionListener(new ToggleStageMenuListener(this, stage));
	}

	private void toggleStage(final PipelineStage stage) {
		this.setStageEnabled(stage, !stage.enabled);
	}

	/**
	 * Does nothing when the state is unchanged. Otherwise the checkbox, tab title, tree row and
	 * preview are all brought in line with the new state.
	 */
	void setStageEnabled(final PipelineStage stage, final boolean enabled) {
		if (stage.enabled != enabled) {
			stage.enabled = enabled;

			// The checkbox may already be gone, since it removes itself from stageToggles when
			// disposed.
			final Button option = this.stageToggles.get(stage);
			if (option != null) {
				option.setSelection(enabled);
			}

			this.refreshStageTabTitle(stage);
			this.stageTree.update(stage, null);
			this.markDirty();
			this.refreshPreview();
		}
	}

	/**
	 * Asks for confirmation first; only a yes removes the stage.
	 */
	public void confirmDeleteStage(PipelineStage stage) {
		if (Dialogs.openQuestion(
				this.getShell(),
				"Delete Stage " + stage.number + "?",
				"This will delete Stage " + stage.number + ".\n\nDo you wish to proceed?"
		)) {
			this.removeStage(stage);
		}
	}

	/**
	 * Stage numbers are 1-based, so number - 1 is the list index.
	 */
	private void removeStage(PipelineStage stage) {
		this.stages.remove(stage.number - 1);
		this.disposeStageTab(stage);

		// The stages that followed now start at the removed position, and each moves down one
		// number. Removing 2 from [1,2,3,4] turns the old 3 and 4 into 2 and 3.
		for (int i = stage.number - 1, length = this.stages.size(); i < length; i++) {
			final PipelineStage next = this.stages.get(i);
			next.number--;

			this.refreshStageTabTitle(next);
		}

		this.stageTree.setInput(this.stages.toArray());

		this.markDirty();
		this.refreshPreview();
	}

	private void clearStages() {
		this.stages.forEach(this::disposeStageTab);
		this.stages.clear();
		this.stageTree.setInput(this.stages.toArray());
		this.refreshPreview();
	}

	/**
	 * Tabs are matched by object identity on getData; at most one tab belongs to a stage, so the
	 * loop stops at the first match.
	 */
	public void disposeStageTab(final PipelineStage stage) {
		for (final CTabItem tab : this.editorTabs.getItems()) {
			if (stage == tab.getData()) {
				tab.dispose();
				break;
			}
		}
	}

	public void refreshStageTabTitle(final PipelineStage stage) {
		for (final CTabItem tab : this.editorTabs.getItems()) {
			if (stage == tab.getData()) {
				tab.setText(
						stage.getTitle(true)
				);
				break;
			}
		}
	}

	/**
	 * Builds a tab at index stage.number that holds an operator combo, an "Include in pipeline"
	 * checkbox and a JSON editor for the specification. Edits to the combo and to the editor write
	 * straight into the stage object.
	 */
	public CTabItem createStageTab(PipelineStage stage) {
		// The index is the stage number, so callers must renumber the stages first and put the tab
		// in place afterwards.
		final CTabItem tab = WidgetUtils.createTab(this.editorTabs, SWT.NONE, stage.number);

		tab.setData(stage);
		tab.setText(stage.getTitle(true));
		tab.setShowClose(false);

		final Composite control = new Composite(this.editorTabs, SWT.NONE);
		control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		control.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());

		final Composite header = new Composite(control, SWT.NONE);
		header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		header.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, Platform.isMac() ? 1 : 3).spacing(0, 0).numColumns(3).create());

		final Combo input = new Combo(header, SWT.DROP_DOWN);
		input.setLayoutData(GridDataBuilder.fillDefaults().indent(Platform.isMac() ? 4 : 5, 3).create());

		// Lists only operators the server supports; for example, $bucket (3.4) is left out against
		// a 3.2 server. The combo is still a free-text drop-down, so other operator names can be
		// typed.
		for (ColumnDefinition def : this.operators.values()) {
			if (this.connection.isVersionAtLeast(def.width, def.order)) {
				final String name = def.name;
				input.add(name);
			}
		}

		input.setText(stage.operator);
		// Tracks whether the user has typed into the specification. While false, changing the
		// operator swaps in that operator's default specification.
		input.setData("specificationHasBeenModified", Boolean.valueOf(false));

		final Label spacer = new Label(header, SWT.NONE);
		spacer.setText("  ");

		final Button disable = new Button(header, SWT.CHECK);
		disable.setText("Include in pipeline");
		disable.setSelection(stage.enabled);
		disable.addSelectionListener(new IncludeStageListener(this, stage, disable));

		// The button is registered so setStageEnabled can keep it in step when a stage is toggled
		// elsewhere, for example from the context menu. The dispose listener below removes it
		// again.
		this.stageToggles.put(stage, disable);

		disable.addDisposeListener(e -> {
            final Button option = AggregationComposite.this.stageToggles.remove(stage);
        });

		final EditorPanel input2 = new EditorPanel(control, SWT.NONE, 13, null);
		input2.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// The text is set before the text listener is added, so filling the editor does not mark
		// the stage modified or the editor dirty.
		input2.getSourceViewer().getTextWidget().setText(stage.specification);
		// Offset 2 puts the caret on the empty line of the default "{\n\n}" specification.
		input2.getSourceViewer().getTextWidget().setCaretOffset(2);
		// Each edit copies the whole text back into the stage, then refreshes its tree row and the
		// preview.
		input2.getSourceViewer().addTextListener(event -> {
            input.setData("specificationHasBeenModified", Boolean.valueOf(true));
            stage.specification = input2.getSourceViewer().getTextWidget().getText();

            AggregationComposite.this.markDirty();
            AggregationComposite.this.updateStage(stage);
        });
		// Changing the operator renames the tab and the tree row, and it marks the editor dirty.
		input.addModifyListener(event -> {
            if (event.getSource() instanceof Combo) {
                stage.operator = ((Combo) event.getSource()).getText();
                AggregationComposite.this.refreshStageTabTitle(stage);

                AggregationComposite.this.markDirty();
                // Setting the default text fires the text listener above, which sets the flag to
                // true. It is reset to false afterwards, so the specification keeps following the
                // operator until the user edits it.
                if (!(Boolean) input.getData("specificationHasBeenModified")) {
                    stage.specification = defaultSpecification(stage.operator);
                    input2.getSourceViewer().getTextWidget().setText(stage.specification);
                    input.setData("specificationHasBeenModified", Boolean.valueOf(false));
                }
                AggregationComposite.this.updateStage(stage);
            }
        });

		tab.setControl(control);

		final Menu editorMenu = input2.getContextMenu();
		editorMenu.addMenuListener(new StageEditorMenuListener(this, editorMenu, stage));

		input2.getSourceViewer().getTextWidget().addKeyListener(new StageEditorKeyListener(this, stage, input2));

		return tab;
	}

	/**
	 * Operators not in the table, such as a typed custom name, get an empty specification.
	 */
	private String defaultSpecification(String name) {
		ColumnDefinition operator = this.operators.get(name);
		if (operator == null) {
			return "";
		}
		return operator.defaultValue;
	}

	/**
	 * Ctrl or Cmd+Enter (MOD1) and plain F5 run the full pipeline. Plain F6 shows the stage's
	 * input and plain F7 its output. Each shortcut fires only when none of SHIFT, MOD3 or MOD4 is
	 * held, and the key is consumed even when no stage is given.
	 */
	void handleKeyShortcut(final KeyEvent event, final PipelineStage stage) {
		if (((event.keyCode == SWT.CR) && ((event.stateMask & SWT.MOD1) > 0) && ((event.stateMask & SWT.SHIFT) == 0) && ((event.stateMask & SWT.MOD3) == 0) && ((event.stateMask & SWT.MOD4) == 0)) ||
				((event.keyCode == SWT.F5) && ((event.stateMask & SWT.MOD1) == 0) && ((event.stateMask & SWT.SHIFT) == 0) && ((event.stateMask & SWT.MOD3) == 0) && ((event.stateMask & SWT.MOD4) == 0))) {
			event.doit = false;
			this.runFullPipeline();
		} else if ((event.keyCode == SWT.F6) && ((event.stateMask & SWT.MOD1) == 0) && ((event.stateMask & SWT.SHIFT) == 0) && ((event.stateMask & SWT.MOD3) == 0) && ((event.stateMask & SWT.MOD4) == 0)) {
			event.doit = false;

			if (stage != null) {
				this.showStageInput(stage);
			}
		} else if ((event.keyCode == SWT.F7) && ((event.stateMask & SWT.MOD1) == 0) && ((event.stateMask & SWT.SHIFT) == 0) && ((event.stateMask & SWT.MOD3) == 0) && ((event.stateMask & SWT.MOD4) == 0)) {
			event.doit = false;

			if (stage != null) {
				this.showStageOutput(stage);
			}
		}
	}

	/**
	 * Runs only the enabled stages before this one. For stage 1 the limit is 0, so no stage is run
	 * and the "full" callback shows the whole collection as the input.
	 */
	final void showStageInput(PipelineStage stage) {
		this.executePipeline(
				stage.number - 1,
				false,
				full -> {
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText("Stage " + stage.number + " input, full collection");

					// A plain find on the whole collection: this is what enters a pipeline before
					// its first stage.
					CollectionRunner runner = new StageInputListView(this, this.resultsFolder, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView());
					runner.showDocuments(connection, database, collectionName, full);
					runner.setEmbedded(true);
					runner.setSourceName("Stage " + stage.number + " input, full collection");

					resultTab.setControl(runner);
					this.results = runner;

					this.resultsFolder.setSelection(resultTab);

					WidgetUtils.showTabFolder(this.resultsFolder);
				},
				(cursor, duration) -> {
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText("Stage " + stage.number + " input");

					CursorResultsView results = new StageInputCursorView(this, this.resultsFolder, cursor, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView());
					results.setEmbedded(true);
					results.setSourceName("Stage " + stage.number + " input");
					results.setDuration(duration);

					resultTab.setControl(results);
					this.results = results;

					this.resultsFolder.setSelection(resultTab);

					WidgetUtils.showTabFolder(this.resultsFolder);

				},
				(documents, duration) -> {
					final String messageText = "Stage " + stage.number + " input, " + documents.size() + " " + StringUtils2.pluralize("result", documents.size());
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText(messageText);

					PagedDocumentsPanel results = new StageInputInlineView(this, this.resultsFolder, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView(), documents.size() > 1);

					results.setEmbedded(true);
					results.setSourceName("Stage " + stage.number + " input");
					results.setDuration(duration);

					resultTab.setControl(results);
					this.results = results;

					this.resultsFolder.setSelection(resultTab);
					// Filled once the tab has placed and sized it: filled before, at zero size, the
					// first result tab of the folder paints blank until another tab is chosen.
					results.setDocuments(documents);

					WidgetUtils.showTabFolder(this.resultsFolder);
				});
	}

	final void showStageOutput(PipelineStage stage) {
		// Runs the stages up to and including this one. With include set to true, this stage is
		// sent even when it is disabled, and it always leaves at least one stage, so the empty
		// "full" callback is never reached here.
		this.executePipeline(
				stage.number,
				true,
				full -> {
				},
				(cursor, duration) -> {
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText("Stage " + stage.number + " output");

					CursorResultsView results = new StageOutputCursorView(this, this.resultsFolder, cursor, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView());
					results.setEmbedded(true);
					results.setSourceName("Stage " + stage.number + " output");
					results.setDuration(duration);

					resultTab.setControl(results);
					this.results = results;

					this.resultsFolder.setSelection(resultTab);

					WidgetUtils.showTabFolder(this.resultsFolder);
				},
				(documents, duration) -> {
					final String messageText = "Stage " + stage.number + " output, " + documents.size() + " " + StringUtils2.pluralize("result", documents.size());
					final CTabItem resultTab = WidgetUtils.createTab(this.resultsFolder, SWT.CLOSE);
					resultTab.setText(messageText);

					PagedDocumentsPanel results = new StageOutputInlineView(this, this.resultsFolder, this.parentEditor.controller, AppProperties.INSTANCE.getDefCollView(), documents.size() > 1);
					results.setEmbedded(true);
					results.setSourceName("Stage " + stage.number + " output");
					results.setDuration(duration);

					resultTab.setControl(results);
					this.results = results;

					this.resultsFolder.setSelection(resultTab);
					// Filled once the tab has placed and sized it: filled before, at zero size, the
					// first result tab of the folder paints blank until another tab is chosen.
					results.setDocuments(documents);

					WidgetUtils.showTabFolder(this.resultsFolder);
				}
		);
	}

	/**
	 * Called on every edit of a stage; it refreshes only that stage's tree row and the preview.
	 */
	public void updateStage(final PipelineStage stage) {
		this.refreshStageViewer(stage);
		this.refreshPreview();
	}

	public void refreshStageViewer(final PipelineStage stage) {
		this.stageTree.refresh(stage, true);
	}

	/**
	 * The checkboxes exist only on servers 2.6 and later, when the Options tab was created.
	 */
	public void updateOptionButtons() {
		if (this.connection.isVersionAtLeast(2, 6)) {
			this.cursorButton.setSelection(this.useCursor);
			this.diskUseButton.setSelection(this.allowDiskUse);
			this.explainButton.setSelection(this.explainEnabled);
		}
	}

	/**
	 * Rebuilds the whole script on each call. Without a preview tab it does nothing, so edits cost
	 * nothing while the preview is hidden.
	 */
	public void refreshPreview() {
		if (this.previewTab == null) {
			return;
		}

		final String script = this.buildScript();
		this.previewEditor.getSourceViewer().getTextWidget().setText(script);
	}

	/**
	 * Writes the same script that the preview and saved files use. The notice dialog takes a key,
	 * so it can be shown once only. Errors are logged, not shown.
	 */
	final void copyQueryToClipboard() {
		final String script = this.buildScript();

		try {
			final TextTransfer text = TextTransfer.getInstance();

			final Clipboard clipboard = new Clipboard(this.getDisplay());
			clipboard.setContents(new Object[]{script}, new Transfer[]{text});

			clipboard.dispose();

			Dialogs.openInfo(
					this.getShell(),
					"Copy Aggregation Script",
					"Your aggregation query has been copied to the clipboard.",
					2,
					"AGGREGATION_COPIED",
					IDialogConstants.OK_LABEL,
					true
			);
		} catch (Throwable t) {
			Logger.error("Failed to copy query to clipboard: " + t.getMessage());
		}
	}

	/**
	 * Writes the pipeline as a JavaScript script in this order: disabled stages as a commented
	 * array assignment, then db.<collection>.aggregate( with the enabled stages, then the options
	 * document when needed, and last the creator line. Each specification is re-indented line by
	 * line, so it can span several lines.
	 */
	public String buildScript() {
		final StringBuilder script = new StringBuilder();
		// Disabled stages are kept in the script, each with its original stage number and its
		// operator and specification under "source", so that saving does not lose them.
		final List<PipelineStage> disabledStages = this.stages.stream().filter((s) -> !s.enabled).collect(Collectors.toList());

		if (!disabledStages.isEmpty()) {
			script.append("// Stages that have been excluded from the aggregation pipeline query\n");
			script.append("__3t_MongoChef_disabled_aggregation_stages");
			script.append(" = [");

			disabledStages.forEach((s) -> {
				script
						.append("\n\n\t{\n\t\t// Stage ").append(s.number)
						.append(" - excluded").append("\n\t\t")
						.append("stage").append(": ").append(s.number)
						.append(",  ").append("source").append(": {\n\t\t\t");

				script.append(s.operator).append(": ");

				// The first line follows "operator: " directly; each further line gets three tabs.
				// "{\n  a: 1\n}" becomes "{", "\t\t\t  a: 1" and "\t\t\t}".
				Iterator<String> i = Splitter.on('\n').split(s.specification).iterator();

				if (i.hasNext()) {
					script.append(i.next()).append('\n');

					while (i.hasNext()) {
						String next = i.next();

						script.append("\t\t\t").append(next).append('\n');
					}
				}

				script.append("\t\t}\n\t},");
			});

			script.append("\n]\n\n");
		}

		// Stage numbers in the script are the editor's numbers, so they skip the disabled ones.
		// With stage 2 of 3 disabled, the pipeline shows "// Stage 1" and "// Stage 3".
		final List<PipelineStage> enabledStages = this.stages.stream().filter((s) -> s.enabled).collect(Collectors.toList());
		final boolean stagesEmpty = enabledStages.isEmpty();

		script.append("db");

		// Names that are valid identifiers use dot notation, as in db.orders. Other names use
		// brackets: "my-coll" becomes db['my-coll'], and a name holding a single quote is put in
		// double quotes.
		if (IdentifierUtils.isValidIdentifier(this.collectionName)) { // use dot notation
			script.append('.').append(this.collectionName);
		} else { // use bracket syntax
			final int quote = (this.collectionName.contains("\'")) ? '"' : '\'';
			script.append('[').append((char) quote).append(this.collectionName).append((char) quote).append(']');
		}

		// With no enabled stages, the pipeline comment and the opening bracket are left out, so
		// the call has no pipeline array.
		script.append(".aggregate(\n\n")
				.append(stagesEmpty ? "" : "\t// Pipeline\n\t[");

		enabledStages.forEach((s) -> {
			script.append("\n\t\t// Stage ").append(s.number).append("\n");
			script.append("\t\t{\n\t\t\t").append(s.operator).append(": ");

			Iterator<String> i = Splitter.on('\n').split(s.specification).iterator();

			if (i.hasNext()) {
				script.append(i.next()).append('\n');

				while (i.hasNext()) {
					String next = i.next();

					script.append("\t\t\t").append(next).append('\n');
				}
			}

			script.append("\t\t},\n");
		});

		final String creator = "// Created with Sample Studio, the GUI for MongoDB - " + AppInfo.MONGOCHEF_OVERVIEW;

		// the options document is only written when an option or a collation is set
		if ((!this.useCursor && !this.allowDiskUse && !this.explainEnabled || !this.connection.isVersionAtLeast(2, 6)) &&
				!this.collation.map(c -> c.getCollation().orElse(null)).isPresent()) {
			// Here no options document is written: the array, if any, is closed and the creator
			// comment follows. Options are also left out on servers older than 2.6, where they are
			// not sent.
			if (!enabledStages.isEmpty()) {
				script.append("\n\t");
			}

			script.append(stagesEmpty ? "\t" : "]\n\n\t").append(creator);
		} else {
			if (!enabledStages.isEmpty()) {
				script.append("\t");
			}

			script.append("],\n\n")
					.append("\t// Options\n\t{\n");

			// Options are written in a fixed order: cursor, allowDiskUse, explain, collation,
			// separated by ",\n\n". The cursor entry always writes batchSize 50.
			List<String> opts = new ArrayList<>();
			if (this.useCursor) {
				opts.add("\t\tcursor: {\n\t\t\tbatchSize: 50\n\t\t}");
			}
			if (this.allowDiskUse) {
				opts.add("\t\tallowDiskUse: true");
			}
			if (this.explainEnabled) {
				opts.add("\t\texplain: true");
			}

			// Only the collation fields that are set are written, each as "name: value," on its
			// own line; enums are written through their driver string or integer forms.
			this.collation.ifPresent(p -> {
				p.getCollation().ifPresent(c -> {
					final Collation col = CollationPanel.toCollation(c);
					StringBuilder collation = new StringBuilder();
					Optional.ofNullable(col.getLocale()).ifPresent(loc -> {
						collation.append("\n\t\t\tlocale: \"" + loc + "\",");
					});
					Optional.ofNullable(col.getStrength()).ifPresent(loc -> {
						collation.append("\n\t\t\tstrength: " + loc.getIntRepresentation() + ",");
					});
					Optional.ofNullable(col.getCaseLevel()).ifPresent(loc -> {
						collation.append("\n\t\t\tcaseLevel: " + loc + ",");
					});
					Optional.ofNullable(col.getCaseFirst()).ifPresent(loc -> {
						collation.append("\n\t\t\tcaseFirst: \"" + loc.getValue() + "\",");
					});
					Optional.ofNullable(col.getNumericOrdering()).ifPresent(loc -> {
						collation.append("\n\t\t\tnumericOrdering: " + loc + ",");
					});
					Optional.ofNullable(col.getAlternate()).ifPresent(loc -> {
						collation.append("\n\t\t\talternate: \"" + loc.getValue() + "\",");
					});
					Optional.ofNullable(col.getMaxVariable()).ifPresent(loc -> {
						collation.append("\n\t\t\tmaxVariable: \"" + loc.getValue() + "\",");
					});
					Optional.ofNullable(col.getBackwards()).ifPresent(loc -> {
						collation.append("\n\t\t\tbackwards: " + loc + ",");
					});
					Optional.ofNullable(col.getNormalization()).ifPresent(loc -> {
						collation.append("\n\t\t\tnormalization: " + loc + ",");
					});
					opts.add("\t\tcollation: {\n\t\t\t" + collation + "\n\t\t}");
				});
			});

			script.append(Joiner.on(",\n\n").join(opts));

			script.append("\n\t}\n\n")
					.append("\t").append(creator);
		}

		// The call is closed the same way in both branches.
		script.append("\n\n);\n");

		return script.toString();
	}

	/**
	 * The execute, input and output items are switched on and off together while a pipeline runs.
	 */
	private void enableRunItems() {
		this.executeItem.setEnabled(true);
		this.showInputItem.setEnabled(true);
		this.showOutputItem.setEnabled(true);
	}

	private void disableRunItems() {
		this.executeItem.setEnabled(false);
		this.showInputItem.setEnabled(false);
		this.showOutputItem.setEnabled(false);
	}

	/**
	 * Converts the first `limit` stages into {operator: spec} DBObjects and leaves out disabled
	 * ones. When `include` is true, the stage at limit - 1 is kept even when disabled. On the
	 * first invalid stage it posts an error dialog, runs statusResetter on the display thread and
	 * returns null.
	 */
	private List parseStages(final int limit, final boolean include, final Runnable statusResetter) {
		final DateParser dateParser = new DateParser();
		final List results = new ArrayList<>(this.stages.size());

		for (int i = 0; i < limit; i++) {
			final PipelineStage stage = this.stages.get(i);

			// With limit 3 and include true, stages 1 and 2 are taken only if enabled, while stage
			// 3 is always taken.
			if (stage.enabled || (include && (i >= (limit - 1)))) {
				final DBObject specification;

				try {
					// The same {spec: ...} wrapping as in validateStages; the parsed value is read
					// back from "spec".
					specification = dateParser.parse("{spec:\n" + stage.specification + "\n}");
				} catch (JsonSyntaxException wb) {
					this.getDisplay().asyncExec(() -> {
						if (statusResetter != null) {
							statusResetter.run();
						}

						if (Dialogs.openCustom(
								this.getShell(),
								"Stage " + stage.number + " specification contains errors",
								"The specification of Stage " + stage.number + " contains invalid JSON:\n" + wb.getMessage() + " at line " + (wb.getLine() - 1) + ", col " + wb.getColumn(),
								1,
								"Go To &Error",
								"&Cancel",
								true
						) == 0) {
							this.selectStageError(stage.number, wb.getLine() - 1, wb.getColumn());
						}
					});

					return null;
				}

				// The operator text is used as the key as typed, so an unknown operator reaches
				// the server and fails there.
				results.add(new BasicDBObject(stage.operator, specification.get("spec")));
			}
		}

		return results;
	}

	/**
	 * Runs the first `limit` stages on a worker thread and hands the result to one of three
	 * callbacks on the display thread. "full" is used when no stage is left, "cursor" for cursor
	 * mode, and "inline" for inline results and for explain. When the callback for the chosen path
	 * is null, nothing is posted.
	 */
	private void executePipeline(final int limit,
			 final boolean include,
			 final Consumer<List> full,
			 final BiConsumer<Cursor, Duration> cursor,
			 final BiConsumer<List, Duration> inline) {
		// A second request while one is still running is dropped, not queued.
		if (!this.executing.compareAndSet(false, true)) {
			Logger.debug("Aggregate query is currently executing, this call is ignored.");
			return;
		}

		this.disableRunItems();

		// The progress tab's cancel action increments runId, so the running worker's result is
		// dropped when it arrives. It also re-enables the run items at once.
		final CTabItem resultItem = WidgetUtils.createProgressTab(this.resultsFolder, true, true, () -> {
            AggregationComposite.this.runId++;
            AggregationComposite.this.enableRunItems();
            AggregationComposite.this.executing.set(false);

            WidgetUtils.restoreCursor(AggregationComposite.this.getShell());
        });

		this.resultsFolder.setSelection(resultItem);

		// Captured for this run; every result and error callback compares it with the current
		// runId.
		final int runId = ++this.runId;

		// Stage parsing runs on the worker thread. If it fails, the reset callback removes the
		// progress tab and frees the run guard.
		final Runnable action = () -> {
			final List updatedStages = AggregationComposite.this.parseStages(limit, include, () -> {
				resultItem.dispose();

				AggregationComposite.this.enableRunItems();
				AggregationComposite.this.executing.set(false);
			});

			if (updatedStages == null) {
				return;
			}

			try {
				// No enabled stage within the limit. Instead of calling aggregate, a single "find"
				// command document is passed to "full", and the result view then shows the
				// collection itself.
				if (updatedStages.isEmpty()) {
					if (full != null) {
						AggregationComposite.this.getDisplay().asyncExec(() -> {
							resultItem.dispose();

							full.accept(Lists.newArrayList(new CommandDocument[]{new CommandDocument("find")}));

							AggregationComposite.this.enableRunItems();
							AggregationComposite.this.executing.set(false);
						});
					}
				} else {
					// The output mode follows useCursor. The collation, batch size and disk-use
					// options are added only when they apply.
					final AggregationOptions.Builder options = AggregationOptions.builder();
					options.outputMode(this.useCursor ? AggregationOptions.OutputMode.CURSOR : AggregationOptions.OutputMode.INLINE);

					this.collation.ifPresent(p -> {
						p.getCollation().ifPresent(c -> {
							options.collation(CollationPanel.toCollation(c));
						});
					});

					// A batch size that cannot be parsed, such as "abc", falls back to 50.
					if (this.useCursor) {
						int batchSize;

						try {
							batchSize = StringUtils2.parseNumber(AggregationComposite.this.batchSize).intValue();
						} catch (Exception e) {
							batchSize = 50;
						}

						options.batchSize(batchSize);
					}

					// The allowDiskUse option is sent only to 2.6 and later servers; older ones
					// never get the option.
					if (AggregationComposite.this.connection.isVersionAtLeast(2, 6)) {
						options.allowDiskUse(AggregationComposite.this.allowDiskUse);
					}

					final DBCollection source = ((MongoClient) AggregationComposite.this.connection.getMongoClient()).getDB(AggregationComposite.this.database).getCollection(
							AggregationComposite.this.collectionName
					);

					// Explain wins over the cursor option. The plan comes back as one command
					// result, which is converted to a single document and shown through the inline
					// callback.
					if (AggregationComposite.this.explainEnabled) {
						if (inline != null) {
							final Instant start = Instant.now();
							final CommandResult result = source.explainAggregate(updatedStages, options.build());
							final Instant end = Instant.now();

							AggregationComposite.this.getDisplay().asyncExec(() -> {
								if (AggregationComposite.this.isDisposed()) {
									return;
								}

								if (runId != AggregationComposite.this.runId) {
									return;
								}

								resultItem.dispose();

								inline.accept(Lists.newArrayList(new Document2[]{BsonConverter.toTree(result, "")}), Duration.between(start, end));

								AggregationComposite.this.enableRunItems();
								AggregationComposite.this.executing.set(false);
							});
						}
					} else if (AggregationComposite.this.useCursor) {
						// Cursor mode hands the open cursor to the view; its documents are read
						// later, as the view pages through them.
						if (cursor != null) {
							final Instant start = Instant.now();
							final Cursor result = source.aggregate(updatedStages, options.build());
							final Instant end = Instant.now();

							AggregationComposite.this.getDisplay().asyncExec(() -> {
								if (AggregationComposite.this.isDisposed()) {
									return;
								}

								if (runId != AggregationComposite.this.runId) {
									return;
								}

								resultItem.dispose();

								cursor.accept(result, Duration.between(start, end));

								AggregationComposite.this.enableRunItems();
								AggregationComposite.this.executing.set(false);
							});
						}
					} else {
						// Inline mode reads the whole cursor here on the worker thread, before the
						// UI is touched, so the display thread receives a finished list. The
						// duration covers only the aggregate call, not this reading.
						if (inline != null) {
							final Instant start = Instant.now();
							final Cursor result = source.aggregate(updatedStages, options.build());
							final Instant end = Instant.now();

							final List batches = new ArrayList<>();

							while (result.hasNext()) {
								batches.add(BsonConverter.toTree((BSONObject) result.next(), ""));
							}

							AggregationComposite.this.getDisplay().asyncExec(() -> {
								if (AggregationComposite.this.isDisposed()) {
									return;
								}

								if (runId != AggregationComposite.this.runId) {
									return;
								}

								resultItem.dispose();

								inline.accept(batches, Duration.between(start, end));

								AggregationComposite.this.enableRunItems();
								AggregationComposite.this.executing.set(false);
							});
						}
					}
				}
			} catch (Exception e) {
				// Aggregate and explain errors arrive here. The progress tab is removed and the
				// run guard freed before any dialog opens, so a re-run started from the dialog can
				// claim the guard.
				AggregationComposite.this.getDisplay().asyncExec(() -> {
					if (AggregationComposite.this.isDisposed()) {
						return;
					}

					if (runId != AggregationComposite.this.runId) {
						return;
					}

					resultItem.dispose();

					AggregationComposite.this.enableRunItems();
					AggregationComposite.this.executing.set(false);

					boolean resultExceedsMaxSize = false;

					// 16389: the inline result exceeds the maximum document size
					if ((e instanceof MongoCommandException) && (((MongoCommandException) e).getErrorCode() == 16389)) {
						// Marks this error as handled, so the generic error dialog below is not
						// shown as well.
						resultExceedsMaxSize = true;

						if (Dialogs.openCustom(
								AggregationComposite.this.getShell(),
								"Results exceed maximum document size",
								"The results of this aggregation query are too large to be returned in a single document, and require the use of a cursor to be displayed.\n\nPlease press 'Re-Run Using Cursor' to automatically select the cursor option and re-run this query, or 'Cancel' to abort execution of the query.\n\nThe following error was returned from the database:\n\n" + e.getMessage(),
								5,
								"Re-Run Using Cursor",
								"Cancel",
								true
						) == 0) {
							// Switches cursor mode on for the editor, updates its checkbox and
							// preview, then runs the same request again with the same callbacks.
							AggregationComposite.this.useCursor = true;

							AggregationComposite.this.updateOptionButtons();
							AggregationComposite.this.refreshPreview();

							AggregationComposite.this.executePipeline(limit, include, full, cursor, inline);
						}
					}

					if (!resultExceedsMaxSize) {
						Dialogs.openError(
								AggregationComposite.this.getShell(),
								"Unable to execute aggregate",
								"The following error occurred while attempting to execute the aggregate query:\n\n" + e.getMessage()
						);
					}
				});
			}
		};

		// Each run gets its own daemon thread, so an open run does not keep the application from
		// exiting.
		new NamedDaemonThread(action, "AggregationComposite:executePipelineWorker").start();
	}

	/**
	 * Takes a 1-based stage number as the tab index, which holds because stage tabs sit at index
	 * stage.number. Then the caret is moved to the reported line and column of that stage's
	 * editor.
	 */
	public void selectStageError(final int tabIndex, final int line, final int column) {
		this.editorTabs.setSelection(tabIndex);

		final EditorPanel specification = (EditorPanel) WidgetUtils.findControl(this.editorTabs.getSelection().getControl(), EditorPanel.class);

		if (specification != null) {
			specification.setFocus();
			WidgetUtils.moveCaret(line, column, specification.getSourceViewer().getTextWidget());
		}
	}

	/**
	 * Servers older than 3.4 get no tab, and the collation field stays empty.
	 */
	private void createCollationTab(final CTabFolder tabFolder) {
		if (!this.connection.isVersionAtLeast(3, 4)) {
			return;
		}

		final CTabItem tab = WidgetUtils.createTab(tabFolder, SWT.NONE);
		tab.setText("Collation");
		tab.setShowClose(false);


		// Vertical scrolling only; the minimum size is the panel's preferred size, so the tab
		// scrolls instead of squeezing the panel when there is little room.
		final ScrolledComposite scrollHolder = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
		scrollHolder.setLayoutData(
				GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create()
		);

		this.collation = Optional.of(new CollationPanel(scrollHolder, SWT.NONE));

		final CollationPanel content = this.collation.get();

		content.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		scrollHolder.setContent(content);
		scrollHolder.setExpandHorizontal(true);
		scrollHolder.setExpandVertical(true);
		scrollHolder.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		tab.setControl(scrollHolder);
	}

	/**
	 * Builds the cursor, allow-disk-use and explain checkboxes with their descriptions. Their
	 * listeners are kept in separate classes that receive this composite.
	 */
	public CTabItem createOptionsTab(final CTabFolder parent) {
		final CTabItem tab = WidgetUtils.createTab(parent, SWT.NONE);
		tab.setText("Options");
		tab.setShowClose(false);

		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		control.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(10, 5).create());

		tab.setControl(control);

		this.cursorButton = new Button(control, SWT.CHECK);
		this.cursorButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		this.cursorButton.setText("Cursor");

		// In view mode the cursor option is forced on and locked, and the checkbox gets no
		// listener.
		if (this.viewMode) {
			this.useCursor = true;

			this.cursorButton.setSelection(true);
			this.cursorButton.setEnabled(false);
		} else {
			this.cursorButton.addSelectionListener(new CursorOptionListener(this));
		}

		final Label cursorDescription = new Label(control, SWT.WRAP);
		cursorDescription.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		cursorDescription.setText("Results will be returned as a cursor. Select this option if MongoDB complains that the aggregate results exceed the document size limit.");

		if (this.viewMode) {
			cursorDescription.setEnabled(false);
		}

		this.diskUseButton = new Button(control, SWT.CHECK);
		this.diskUseButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(0, 7).create());
		this.diskUseButton.setText("Allow disk use");
		diskUseButton.addSelectionListener(new AllowDiskUseListener(this));

		final Label diskUseDescription = new Label(control, SWT.WRAP);
		diskUseDescription.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		diskUseDescription.setText("Enables writing to temporary files. When selected, aggregation operations can write data to the _tmp subdirectory in the dbPath directory. ");

		this.explainButton = new Button(control, SWT.CHECK);
		this.explainButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(0, 7).create());
		this.explainButton.setText("Explain");
		explainButton.addSelectionListener(new ExplainOptionListener(this));

		final Label explainDescription = new Label(control, SWT.WRAP);
		explainDescription.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		explainDescription.setText("Select this option to return the information on the processing of the pipeline.");

		return tab;
	}

	/**
	 * The tab is appended after all other editor tabs. Its editor is filled right away, and
	 * refreshPreview rewrites it after every change to the pipeline.
	 */
	public void createPreviewTab(final CTabFolder parent) {
		this.previewTab = WidgetUtils.createTab(parent, SWT.NONE);
		this.previewTab.setText("Query Preview");
		this.previewTab.setShowClose(false);

		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		control.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());

		this.previewEditor = new EditorPanel(control, SWT.NONE, 21, null);
		this.previewEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		final Menu editorMenu = this.previewEditor.getContextMenu();
		editorMenu.addMenuListener(new PreviewMenuListener(this, editorMenu));

		this.previewTab.setControl(control);
		this.refreshPreview();
	}

	/**
	 * Returns an empty string, not null, when there is no connection or user; createHeader tests
	 * this for emptiness.
	 */
	private String getUserName() {
		String userName = "";
		if (this.connection != null && this.connection.getUser() != null) {
			userName = this.connection.getUser().getName();
		}
		return userName;
	}

	/**
	 * Refreshing the editor means running the whole pipeline again.
	 */
	@Override
	public void refresh() {
		this.runFullPipeline();
	}

}
