/*
 * Builds the main shell and acts as the handler for what the tree's menus, the File menu and the
 * toolbar ask for. Each action reads the tree's selection through connectionTree and asks the user
 * with dialogs on the UI thread. It then hands server work to runOnServer, whose done step
 * refreshes tree nodes back on the UI thread. Screens open as closable tabs in screenTabs or in a
 * given EditorTabManager, and each tab is selected once it has its control. The constructor does
 * not set the controller field, so it must be in place before any action that uses the model,
 * export, import or compare runs.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * The main shell: the menu bar, the connection tree on the left and the editor tabs on the right.
 */
public class MainWindow {

	/**
	 * Size folders that loadIcons tries in this order; a missing image is skipped, so the shell
	 * gets whichever of these sizes exist.
	 */
	private static final String[] ICON_SIZES = { "16x16", "32x32", "48x48", "64x64" };

	/** The licence the reminders describe. */
	public License license;

	/** The shared services, set while they run. */
	ServiceManager controller;

	private final Display display;

	private final Shell shell;

	/**
	 * Left pane of the sash; the connection tree is built inside it once the menus exist.
	 */
	final Composite treeArea;

	/**
	 * Right-pane tabs where openPage, openCollection and the tree's actions add screens; selectTab
	 * makes each new screen the active one.
	 */
	final ScreenTabs screenTabs;

	final EditorContext menus;

	public MainWindow(Display display) {
		this.display = display;
		// The licence is read before any widget exists; showLicenseMessage reads it again each
		// time the reminder runs.
		this.license = new LicenseManager().getActiveLicense();
		this.shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(AppPaths.getName());
		shell.setLayout(GridLayoutBuilder.fillDefaults().create());

		// Icons that fail to load are left out, so setImages may get fewer than four images, or
		// none.
		java.util.ArrayList<Image> icons = new java.util.ArrayList<>();
		loadIcons(icons);
		shell.setImages(icons.toArray(new Image[0]));

		// The toolbar is made first so it sits above the sash in the shell's one-column grid, and
		// the sash then takes all the space that is left.
		createToolBar(shell);
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		sash.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
		treeArea = new Composite(sash, SWT.BORDER);
		treeArea.setLayout(new FillLayout());
		Composite tabArea = new Composite(sash, SWT.NONE);
		tabArea.setLayout(GridLayoutBuilder.fillDefaults().create());
		// The notification bar is created before the tabs, so it lies above them in tabArea's
		// column.
		notificationBar = new NotificationBar(tabArea);
		screenTabs = new ScreenTabs(tabArea);
		// The tree pane gets a quarter of the width and the tabs three quarters.
		sash.setWeights(new int[] { 1, 3 });

		// The menus need screenTabs and this window, so they come after the tabs.
		// addConnectionItems then needs both connectionTree and menus.fileMenu to be built.
		menus = new EditorContext(shell, screenTabs, this);
		connectionTree = new TreeContextMenu(treeArea, this);
		addConnectionItems(menus.fileMenu);
		// The base size of 1024 by 700 is scaled for the screen's DPI.
		shell.setSize(DpiUtils.scaleX(1024), DpiUtils.scaleY(700));
	}

	/** The application icons in each size the window system may pick from. */
	public static void loadIcons(List<Image> icons) {
		for (String size : ICON_SIZES) {
			// The path is built for each size, so "16x16" looks for app_16x16.png in the same
			// resource folder.
			Image image = ImageLoader.getImage("/t3/dataman/mongodb/app/app_" + size + ".png");
			if (image != null) {
				icons.add(image);
			}
		}
	}

	public void open() {
		shell.open();
	}

	public Shell getShell() {
		return shell;
	}

	/** The build's long version number, from the jar's manifest. */
	public String getAppVersion() {
		try {
			return JarUtils.readBuildInfo(getClass()).getLongVersionNumber();
		} catch (IOException e) {
			Logger.debug(e, "No build metadata.");
			// Only the presence of the 3t.useDummyMetadata property counts, not its value; without
			// it the version reads "unknown".
			return System.getProperties().containsKey("3t.useDummyMetadata") ? "1.0.0.0" : "unknown";
		}
	}

	public void refreshShell(Shell target) {
		// Lays out every descendant again, changed or not, and repaints; a disposed shell is
		// skipped.
		if (!WidgetUtils.isDisposed(target)) {
			target.layout(true, true);
			target.redraw();
		}
	}

	/** Runs the task on the UI thread once the event loop runs. */
	public void addTask(Task task) {
		display.asyncExec(task);
	}

	/** Ends the program: closing the main shell ends AppRunner's event loop. */
	void exit() {
		shell.close();
	}

	/* Connections: connect, disconnect and the recent connections. */

	/**
	 * Puts Connect..., Disconnect, Disconnect All and the recent connections at the top of the
	 * File menu. The recent list is read again each time its menu opens.
	 */
	void addConnectionItems(org.eclipse.swt.widgets.Menu fileMenu) {
		// index counts up from 0, so each item is inserted before the File menu's existing items
		// and this block stays at the top, in this order.
		int index = 0;
		org.eclipse.swt.widgets.MenuItem connectItem = new org.eclipse.swt.widgets.MenuItem(fileMenu, SWT.PUSH, index++);
		connectItem.setText("&Connect...");
		connectItem.addListener(SWT.Selection, e -> connect());
		org.eclipse.swt.widgets.MenuItem disconnectItem = new org.eclipse.swt.widgets.MenuItem(fileMenu, SWT.PUSH, index++);
		disconnectItem.setText("&Disconnect");
		disconnectItem.addListener(SWT.Selection, e -> disconnectSelected());
		org.eclipse.swt.widgets.MenuItem disconnectAllItem = new org.eclipse.swt.widgets.MenuItem(fileMenu, SWT.PUSH, index++);
		disconnectAllItem.setText("Disconnect &All");
		disconnectAllItem.addListener(SWT.Selection, e -> disconnectAll());
		new org.eclipse.swt.widgets.MenuItem(fileMenu, SWT.SEPARATOR, index++);
		org.eclipse.swt.widgets.MenuItem recentItem = new org.eclipse.swt.widgets.MenuItem(fileMenu, SWT.CASCADE, index++);
		recentItem.setText("&Recent Connections");
		org.eclipse.swt.widgets.Menu recentMenu = new org.eclipse.swt.widgets.Menu(fileMenu);
		recentItem.setMenu(recentMenu);
		// The submenu is filled on each Show rather than once, so connections added or cleared
		// since it last opened are shown.
		recentMenu.addListener(SWT.Show, e -> fillRecentMenu(recentMenu));
		new org.eclipse.swt.widgets.MenuItem(fileMenu, SWT.SEPARATOR, index++);
		// The Disconnect items are enabled only while the tree holds at least one connection, and
		// this is checked each time the File menu opens.
		fileMenu.addListener(SWT.Show, e -> {
			boolean connected = !connectionTree.getConnections().isEmpty();
			disconnectItem.setEnabled(connected);
			disconnectAllItem.setEnabled(connected);
		});
	}

	/** One item per recent connection (it connects), then "Clear Recent Connections". */
	private void fillRecentMenu(org.eclipse.swt.widgets.Menu recentMenu) {
		// Old items are disposed first, because this runs every time the submenu opens.
		for (org.eclipse.swt.widgets.MenuItem item : recentMenu.getItems()) {
			item.dispose();
		}
		java.util.Collection<ConnectionInfo> recent = controller.getModel().getRecentConnections();
		for (ConnectionInfo info : recent) {
			org.eclipse.swt.widgets.MenuItem item = new org.eclipse.swt.widgets.MenuItem(recentMenu, SWT.PUSH);
			// In SWT menu text a single & marks a mnemonic, so it is doubled here to show
			// literally; for example "A&B" becomes "A&&B".
			item.setText(info.getLabel().replace("&", "&&"));
			// Each item captures its own info, so selecting it connects by that connection's id.
			item.addListener(SWT.Selection, e -> connectRecent(info.getId()));
		}
		// With no recent connections the submenu holds only a disabled placeholder and no Clear
		// item.
		if (recent.isEmpty()) {
			org.eclipse.swt.widgets.MenuItem none = new org.eclipse.swt.widgets.MenuItem(recentMenu, SWT.PUSH);
			none.setText("(none)");
			none.setEnabled(false);
			return;
		}
		new org.eclipse.swt.widgets.MenuItem(recentMenu, SWT.SEPARATOR);
		org.eclipse.swt.widgets.MenuItem clear = new org.eclipse.swt.widgets.MenuItem(recentMenu, SWT.PUSH);
		clear.setText("Clear Recent Connections");
		clear.addListener(SWT.Selection, e -> controller.getModel().clearConnections());
	}

	/** Opens the connection manager; the connection made there becomes a root node of the tree. */
	public void connect() {
		// A null result leaves the tree as it is.
		DatabaseConnection connection = controller.getModel().showConnectionDialog(shell);
		if (connection != null) {
			addConnection(connection);
		}
	}

	/** Connects to a recent connection, showing the progress; it becomes a root node of the tree. */
	public void connectRecent(java.util.UUID id) {
		// As with connect, null adds nothing to the tree.
		DatabaseConnection connection = controller.getModel().openConnection(id, shell);
		if (connection != null) {
			addConnection(connection);
		}
	}

	/** Disconnects the connection of the node selected in the tree. */
	void disconnectSelected() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		// With nothing selected, nothing is disconnected.
		if (node != null) {
			controller.disconnect(node.getConnection());
		}
	}

	void disconnectAll() {
		// The list is copied first, so the loop does not depend on the tree's own list staying
		// unchanged while its connections are disconnected.
		for (ConnectionNode node : new java.util.ArrayList<>(connectionTree.getConnections())) {
			controller.disconnect(node.getConnection());
		}
	}

	/* The connection tree's handler: what its context menu opens and changes. */

	/** The connection tree in {@link #treeArea}. */
	BaseTreeMenu connectionTree;

	/** Adds the connection as a root node of the tree and loads its databases. */
	public void addConnection(DatabaseConnection connection) {
		connectionTree.addConnection(connection);
	}

	/** Takes the connection's node out of the tree. */
	public void removeConnection(DatabaseConnection connection) {
		connectionTree.removeConnection(connection);
	}

	/** The tree's part of the main menu last set. */
	private EmptySelectionMenu treeMenu = new EmptySelectionMenu();

	/** The menu bar, whose items the tree's selection enables. */
	public org.eclipse.swt.widgets.Menu getMainMenu() {
		return menus.menuBar;
	}

	/**
	 * Enables the menu's items (and those of its submenus) that stand for a tree action: an item
	 * whose data "toolState" names a ToolState flag is enabled when that flag is set.
	 */
	public void populateMenu(org.eclipse.swt.widgets.Menu menu, EmptySelectionMenu items) {
		// Recursion stops at items with no submenu, where getMenu gives null, and at disposed
		// menus.
		if (menu == null || menu.isDisposed()) {
			return;
		}
		for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
			// Items without a String under "toolState" keep their enabled state, but their
			// submenus are still visited.
			Object action = item.getData("toolState");
			if (action instanceof String) {
				item.setEnabled(items.isEnabled((String) action));
			}
			populateMenu(item.getMenu(), items);
		}
	}

	/** Sets the tree's part of the main menu. */
	public void populateEmptyMenu(EmptySelectionMenu items) {
		// The items are stored first so that getTreeMenu returns the same set the menu bar was
		// just enabled from.
		treeMenu = items;
		populateMenu(getMainMenu(), items);
	}

	public EmptySelectionMenu getTreeMenu() {
		return treeMenu;
	}

	/**
	 * After a colour change in the tree: the screens are drawn again, so their tabs' strips take
	 * the connection's new colour (the tabs read it as they paint).
	 */
	public void closeAllScreens() {
		// This only redraws the tabs of every EditorTabManager; no screen is closed.
		EditorTabManager.redrawAll();
	}

	/** The selected nodes of exactly that class that are still valid, all of one connection; else none. */
	private <T extends ConnectionTreeItem> List<T> selectedNodes(Class<T> type) {
		List<T> result = new java.util.ArrayList<>();
		DatabaseConnection connection = null;
		// Example: two collections of one connection give both; adding a database node, or a
		// collection of another connection, gives an empty list.
		for (ConnectionTreeItem node : connectionTree.getSelectedNodes()) {
			// The class must match exactly, not by instanceof, so a subclass node such as a system
			// collection among plain collections empties the result.
			if (node.getClass() != type) {
				return new java.util.ArrayList<>();
			}
			// Invalid nodes are skipped without failing the selection, so they do not count toward
			// the one-connection rule.
			if ((node instanceof BucketFileNode && ((BucketFileNode) node).isInvalid())
					|| (node instanceof IndexNode && ((IndexNode) node).isInvalid())) {
				continue;
			}
			// Connections are compared by identity: every kept node must share the first kept
			// node's connection object.
			if (connection != null && connection != node.getConnection()) {
				return new java.util.ArrayList<>();
			}
			connection = node.getConnection();
			result.add(type.cast(node));
		}
		return result;
	}

	/** The database of the selected node: the database itself or the one it is in; else null. */
	private DatabaseNode selectedDatabase() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (node instanceof DatabaseNode) {
			return (DatabaseNode) node;
		}
		// Nodes that are neither a database nor inside one, such as a connection, give null.
		return node instanceof DatabaseChildNode ? ((DatabaseChildNode) node).getDatabaseNode() : null;
	}

	/** The selected collection (system ones too), if it is the only selected node. */
	private CollectionNode selectedCollection() {
		List<ConnectionTreeItem> nodes = connectionTree.getSelectedNodes();
		// More than one selected node, a node of another kind or an invalid collection gives null,
		// so single-collection actions then do nothing.
		if (nodes.size() != 1 || !(nodes.get(0) instanceof CollectionNode) || ((CollectionNode) nodes.get(0)).isInvalid()) {
			return null;
		}
		return (CollectionNode) nodes.get(0);
	}

	/**
	 * Runs the server work in the background; afterwards, on the UI thread, runs done (if any) or
	 * shows the error under the title.
	 */
	private void runOnServer(String title, Runnable work, Runnable done) {
		// work runs off the UI thread, so it must not touch widgets; done is posted to the display
		// only after work returns without throwing.
		BackgroundTaskRunner.runAsync(() -> {
			work.run();
			if (done != null) {
				display.asyncExec(done);
			}
		}, (java.util.function.Consumer<String>) error -> display.asyncExec(() -> {
			if (!shell.isDisposed()) {
				Dialogs.openError(shell, title, error);
			}
		}));
	}

	/** Asks for a name; null when cancelled. */
	private String askName(String title, String message, String initial, org.eclipse.jface.dialogs.IInputValidator validator) {
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(shell, title, message,
				initial, validator);
		// The value is trimmed so spaces around the name never reach the server; the validators
		// trim too, so what they accept is what is returned.
		return dialog.open() == org.eclipse.jface.window.Window.OK ? dialog.getValue().trim() : null;
	}

	private static String checkCollectionName(String name) {
		// InputDialog validators return null for valid input and an error text otherwise; that
		// text also keeps OK disabled.
		return NamespaceValidator.isValidCollectionName(name.trim()) ? null : "Not a valid collection name.";
	}

	/** Add Collection of a database or its Collections folder. */
	public void createCollection() {
		DatabaseNode database = selectedDatabase();
		if (database == null) {
			return;
		}
		String name = askName("Add Collection", "Name of the new collection in '" + database.getName() + "':", "",
				MainWindow::checkCollectionName);
		if (name == null) {
			return;
		}
		DatabaseConnection connection = database.getConnection();
		// The database node is refreshed on the UI thread only after the server has made the
		// collection, so the new one shows up.
		runOnServer("Add Collection", () -> connection.getClient().getDatabase(database.getName()).createCollection(name),
				() -> connection.refreshDatabase(database.getName()));
	}

	/** Drop Collection(s): the selected plain collections, after asking. */
	public void dropSelectedCollections() {
		List<CollectionNode> collections = selectedNodes(CollectionNode.class);
		if (collections.isEmpty() || !Dialogs.openQuestion(shell, "Drop Collection",
				"Drop " + describe(collections) + "?\nThe documents and indexes will be lost.")) {
			return;
		}
		// selectedNodes leaves only nodes of one connection, so the first node's connection serves
		// them all.
		DatabaseConnection connection = collections.get(0).getConnection();
		runOnServer("Drop Collection", () -> {
			for (CollectionNode collection : collections) {
				connection.getClient().getDatabase(collection.getDatabaseName()).getCollection(collection.getName()).drop();
			}
		}, () -> refreshDatabases(collections));
	}

	/** Clear Collection(s): removes every document of the selected collections, after asking. */
	public void clearSelectedCollections() {
		List<CollectionNode> collections = selectedNodes(CollectionNode.class);
		if (collections.isEmpty() || !Dialogs.openQuestion(shell, "Clear Collection",
				"Remove all documents from " + describe(collections) + "?\nThe indexes stay.")) {
			return;
		}
		DatabaseConnection connection = collections.get(0).getConnection();
		runOnServer("Clear Collection", () -> {
			for (CollectionNode collection : collections) {
				// An empty filter matches every document; unlike drop, deleteMany keeps the
				// collection and its indexes, which is why no refresh follows.
				connection.getClient().getDatabase(collection.getDatabaseName()).getCollection(collection.getName())
						.deleteMany(new org.bson.Document());
			}
		}, null);
	}

	/** Rename Collection: renameCollection within the database. */
	public void renameCollection() {
		CollectionNode collection = selectedCollection();
		if (collection == null) {
			return;
		}
		String name = askName("Rename Collection", "New name of '" + collection.getName() + "':", collection.getName(),
				MainWindow::checkCollectionName);
		// Keeping the same name counts as a cancel.
		if (name == null || name.equals(collection.getName())) {
			return;
		}
		DatabaseConnection connection = collection.getConnection();
		String database = collection.getDatabaseName();
		// The MongoNamespace keeps the same database, so the rename never moves the collection to
		// another database.
		runOnServer("Rename Collection", () -> connection.getClient().getDatabase(database)
				.getCollection(collection.getName()).renameCollection(new com.mongodb.MongoNamespace(database, name)),
				() -> connection.refreshDatabase(database));
	}

	/** Rename View: a view cannot be renamed, so it is made again under the new name, then dropped. */
	public void renameView() {
		List<ViewNode> views = selectedNodes(ViewNode.class);
		if (views.size() != 1) {
			return;
		}
		ViewNode view = views.get(0);
		String name = askName("Rename View", "New name of '" + view.getName() + "':", view.getName(),
				MainWindow::checkCollectionName);
		if (name == null || name.equals(view.getName())) {
			return;
		}
		DatabaseConnection connection = view.getConnection();
		String database = view.getDatabaseName();
		// The view is created before the old one is dropped, so a failed create leaves the old
		// view in place; if the drop then fails, both names exist.
		runOnServer("Rename View", () -> {
			com.mongodb.client.MongoDatabase db = connection.getClient().getDatabase(database);
			// The definition is read inside the background work, just before copying, so the copy
			// takes the server's current viewOn and pipeline.
			org.bson.Document options = viewOptions(db, view.getName());
			db.createView(name, options.getString("viewOn"), options.getList("pipeline", org.bson.Document.class));
			db.getCollection(view.getName()).drop();
		}, () -> connection.refreshDatabase(database));
	}

	/** The listCollections options of the view: viewOn and pipeline. */
	static org.bson.Document viewOptions(com.mongodb.client.MongoDatabase db, String view) {
		// Filtering listCollections by name gives at most one entry. A missing entry, or one
		// without options, throws, which stops the caller's background work with an error.
		org.bson.Document info = db.listCollections().filter(new org.bson.Document("name", view)).first();
		if (info == null || !(info.get("options") instanceof org.bson.Document)) {
			throw new IllegalStateException("The view " + view + " was not found.");
		}
		return (org.bson.Document) info.get("options");
	}

	/** Drop View(s), after asking. */
	public void dropSelectedViews() {
		List<ViewNode> views = selectedNodes(ViewNode.class);
		if (views.isEmpty() || !Dialogs.openQuestion(shell, "Drop View", "Drop " + describe(views) + "?")) {
			return;
		}
		DatabaseConnection connection = views.get(0).getConnection();
		runOnServer("Drop View", () -> {
			for (ViewNode view : views) {
				connection.getClient().getDatabase(view.getDatabaseName()).getCollection(view.getName()).drop();
			}
		}, () -> refreshDatabases(views));
	}

	/** Add Database: the database exists once it has a collection, so its first one is asked too. */
	public void addDatabase() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof ConnectionNode)) {
			return;
		}
		// The database name is trimmed before checking, as askName trims the value it returns.
		String database = askName("Add Database", "Name of the new database:", "",
				name -> NamespaceValidator.isValidDbName(name.trim()) ? null : "Not a valid database name.");
		if (database == null) {
			return;
		}
		String collection = askName("Add Database", "A database is kept once it holds a collection.\n"
				+ "Name of the first collection in '" + database + "':", "", MainWindow::checkCollectionName);
		if (collection == null) {
			return;
		}
		DatabaseConnection connection = node.getConnection();
		// MongoDB creates a database lazily, so making its first collection is what creates it;
		// the connection node is then refreshed to list it.
		runOnServer("Add Database", () -> connection.getClient().getDatabase(database).createCollection(collection),
				() -> node.refresh());
	}

	/** Drop Database(s): the selected databases of one connection, after asking. */
	public void deleteSelectedDatabases() {
		List<DatabaseNode> databases = selectedNodes(DatabaseNode.class);
		if (databases.isEmpty() || !Dialogs.openQuestion(shell, "Drop Database",
				"Drop " + describe(databases) + "?\nThe collections and documents will be lost.")) {
			return;
		}
		DatabaseConnection connection = databases.get(0).getConnection();
		// The root node is taken before the drops, so the connection's database list can be
		// refreshed once afterwards.
		ConnectionNode root = databases.get(0).getConnectionNode();
		runOnServer("Drop Database", () -> {
			for (DatabaseNode database : databases) {
				connection.getClient().getDatabase(database.getName()).drop();
			}
		}, () -> root.refresh());
	}

	/** "'a'" or "the 3 selected items: 'a', 'b', 'c'". */
	private static String describe(List<? extends ConnectionTreeItem> nodes) {
		StringBuilder names = new StringBuilder();
		for (ConnectionTreeItem node : nodes) {
			// names.length() is zero only before the first name, so only the first name gets no
			// leading comma.
			names.append(names.length() == 0 ? "" : ", ").append('\'').append(node.getName()).append('\'');
		}
		return nodes.size() == 1 ? names.toString() : "the " + nodes.size() + " selected items: " + names;
	}

	private static void refreshDatabases(List<? extends DatabaseChildNode> nodes) {
		// A LinkedHashSet refreshes each database once, in first-seen order, even when several
		// selected nodes share it.
		java.util.Set<DatabaseNode> databases = new java.util.LinkedHashSet<>();
		for (DatabaseChildNode node : nodes) {
			databases.add(node.getDatabaseNode());
		}
		for (DatabaseNode database : databases) {
			database.refresh();
		}
	}

	/** Add GridFS Bucket: its two collections, with the indexes GridFS uses. */
	public void addBucket() {
		DatabaseNode database = selectedDatabase();
		if (database == null) {
			return;
		}
		String bucket = askName("Add GridFS Bucket", "Name of the new bucket in '" + database.getName() + "':", "fs",
				MainWindow::checkCollectionName);
		if (bucket == null) {
			return;
		}
		DatabaseConnection connection = database.getConnection();
		runOnServer("Add GridFS Bucket", () -> {
			com.mongodb.client.MongoDatabase db = connection.getClient().getDatabase(database.getName());
			// Both collections are created explicitly, so the bucket exists and shows in the tree
			// before any file is stored.
			db.createCollection(bucket + ".files");
			db.createCollection(bucket + ".chunks");
			// The files index serves lookups by filename and upload date. The unique chunks index
			// on files_id and n stops one file from holding two chunks with the same number.
			db.getCollection(bucket + ".files").createIndex(new org.bson.Document("filename", 1).append("uploadDate", 1));
			db.getCollection(bucket + ".chunks").createIndex(new org.bson.Document("files_id", 1).append("n", 1),
					new com.mongodb.client.model.IndexOptions().unique(true));
		}, () -> connection.refreshDatabase(database.getName()));
	}

	/** Drop Bucket(s): both collections of each, after asking. */
	public void dropSelectedBuckets() {
		List<BucketNode> buckets = selectedNodes(BucketNode.class);
		if (buckets.isEmpty() || !Dialogs.openQuestion(shell, "Drop Bucket",
				"Drop " + describe(buckets) + "?\nThe files will be lost.")) {
			return;
		}
		DatabaseConnection connection = buckets.get(0).getConnection();
		runOnServer("Drop Bucket", () -> {
			for (BucketNode bucket : buckets) {
				com.mongodb.client.MongoDatabase db = connection.getClient().getDatabase(bucket.getDatabaseName());
				// Each bucket's node name is its bucket name, to which the ".files" and ".chunks"
				// endings are added.
				db.getCollection(bucket.getName() + ".files").drop();
				db.getCollection(bucket.getName() + ".chunks").drop();
			}
		}, () -> refreshDatabases(buckets));
	}

	/** Add Index of the selected collection. */
	public void addIndex() {
		CollectionNode collection = selectedCollection();
		if (collection == null) {
			return;
		}
		IndexDialog dialog = new IndexDialog(shell, "Add Index to " + collection.getName(), null);
		if (dialog.open() != org.eclipse.jface.window.Window.OK) {
			return;
		}
		DatabaseConnection connection = collection.getConnection();
		// dialog.getIndex is read inside the background work after the dialog has closed, so the
		// dialog must keep its result after closing.
		runOnServer("Add Index", () -> createIndex(connection, collection.getDatabaseName(), collection.getName(),
				dialog.getIndex()), () -> connection.refreshCollection(collection.getDatabaseName(), collection.getName()));
	}

	/** Modify Index: the index is dropped and made again as edited; the _id index cannot be. */
	public void modifyIndex(Object node) {
		if (!(node instanceof IndexNode) || ((IndexNode) node).isSpecialIndex()) {
			return;
		}
		IndexNode index = (IndexNode) node;
		DatabaseConnection connection = index.getConnection();
		String database = index.getDatabaseName();
		String collection = index.getCollectionName();
		// The old definition is read on the UI thread before the dialog, both to fill the dialog
		// and to restore the index if the new one fails.
		org.bson.Document old = findIndex(connection, database, collection, index.getName());
		if (old == null) {
			Dialogs.openError(shell, "Modify Index", "The index " + index.getName() + " was not found.");
			return;
		}
		IndexDialog dialog = new IndexDialog(shell, "Modify Index " + index.getName(), old);
		if (dialog.open() != org.eclipse.jface.window.Window.OK) {
			return;
		}
		runOnServer("Modify Index", () -> {
			connection.getClient().getDatabase(database).getCollection(collection).dropIndex(index.getName());
			// If the edited index cannot be made, the old one is made again before the error is
			// passed on. If that restore also fails, its error is thrown in place of the first.
			try {
				createIndex(connection, database, collection, dialog.getIndex());
			} catch (RuntimeException e) {
				createIndex(connection, database, collection, old);
				throw e;
			}
		}, () -> connection.refreshCollection(database, collection));
	}

	/** The index's document from listIndexes, or null. */
	static org.bson.Document findIndex(DatabaseConnection connection, String database, String collection, String name) {
		for (org.bson.Document index : connection.getClient().getDatabase(database).getCollection(collection).listIndexes()) {
			// Matching is by index name; name must not be null.
			if (name.equals(index.getString("name"))) {
				return index;
			}
		}
		return null;
	}

	/** Makes the index described by the document ({key, name, unique, ...}) with createIndexes. */
	static void createIndex(DatabaseConnection connection, String database, String collection, org.bson.Document index) {
		// The document is copied so the caller's document keeps its fields; the listIndexes fields
		// v and ns are removed before createIndexes gets the spec.
		org.bson.Document spec = new org.bson.Document(index);
		spec.remove("v");
		spec.remove("ns");
		connection.getClient().getDatabase(database).runCommand(new org.bson.Document("createIndexes", collection)
				.append("indexes", java.util.Collections.singletonList(spec)));
	}

	/** Drop Index(es): the selected indexes, after asking; the _id index cannot be dropped. */
	public void dropSelectedIndex() {
		List<IndexNode> indexes = selectedNodes(IndexNode.class);
		if (indexes.isEmpty()) {
			return;
		}
		// A special index anywhere in the selection cancels the whole drop before any question, so
		// nothing is dropped.
		for (IndexNode index : indexes) {
			if (index.isSpecialIndex()) {
				Dialogs.openError(shell, "Drop Index", "The _id index cannot be dropped.");
				return;
			}
		}
		if (!Dialogs.openQuestion(shell, "Drop Index", "Drop " + describe(indexes) + "?")) {
			return;
		}
		DatabaseConnection connection = indexes.get(0).getConnection();
		runOnServer("Drop Index", () -> {
			for (IndexNode index : indexes) {
				connection.getClient().getDatabase(index.getDatabaseName()).getCollection(index.getCollectionName())
						.dropIndex(index.getName());
			}
		}, () -> {
			// Each index refreshes its collection node, so a collection shared by several selected
			// indexes is refreshed once per index.
			for (IndexNode index : indexes) {
				index.getCollection().refresh();
			}
		});
	}

	/** Add/Edit Validator: edits the collection's validator as JSON and sets it with collMod. */
	public void addValidator() {
		CollectionNode collection = selectedCollection();
		if (collection == null) {
			return;
		}
		DatabaseConnection connection = collection.getConnection();
		// The options are read on the UI thread before the dialog, so the text shows the current
		// validator; a failure while reading ends with an error dialog and no edit.
		com.mongodb.client.MongoDatabase db = connection.getClient().getDatabase(collection.getDatabaseName());
		org.bson.Document options;
		try {
			org.bson.Document info = db.listCollections().filter(new org.bson.Document("name", collection.getName())).first();
			options = info != null && info.get("options") instanceof org.bson.Document ? (org.bson.Document) info.get("options")
					: new org.bson.Document();
		} catch (RuntimeException e) {
			Dialogs.openError(shell, "Validator", e.getMessage());
			return;
		}
		Object validator = options.get("validator");
		// Without a validator document the field starts as {}, which the prompt describes as no
		// rules.
		String text = validator instanceof org.bson.Document
				? ((org.bson.Document) validator).toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build()) : "{}";
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(shell,
				"Validator of " + collection.getName(), "Validation rules as a JSON query; {} for none:", text, value -> {
					try {
						org.bson.Document.parse(value);
						return null;
					} catch (RuntimeException e) {
						return "Not valid JSON: " + e.getMessage();
					}
				}) {
			@Override
			protected int getInputTextStyle() {
				// A multi-line, scrolling text replaces InputDialog's single-line field, so
				// pretty-printed JSON fits.
				return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
			}

			@Override
			protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
				org.eclipse.swt.widgets.Control area = super.createDialogArea(parent);
				((org.eclipse.swt.layout.GridData) getText().getLayoutData()).heightHint = DpiUtils.scaleY(200);
				return area;
			}
		};
		if (dialog.open() != org.eclipse.jface.window.Window.OK) {
			return;
		}
		// The validator already accepted this text, so parsing it again on the UI thread succeeds.
		org.bson.Document rules = org.bson.Document.parse(dialog.getValue());
		runOnServer("Validator", () -> db.runCommand(new org.bson.Document("collMod", collection.getName())
				.append("validator", rules)), null);
	}

	/** Open GridFS View of a bucket: its files in a tab. */
	public void openBucket(DatabaseConnection connection, String database, String bucket) {
		GridFsTab.open(this, connection, database, bucket);
	}

	/** Paste of a copied database: all its collections, views and buckets. */
	public void pasteDatabase(DatabaseNode source, DatabaseNode target) {
		// Without its children read, the database would paste nothing, so a database that is not
		// loaded is refused with a hint.
		if (!source.isLoaded()) {
			Dialogs.openError(shell, "Paste", "Please refresh or expand database '" + source.getName() + "' @ "
					+ source.getServerName() + " first\nin order to read in the database's collections.");
			return;
		}
		List<CollectionNode> collections = new java.util.ArrayList<>(source.getCollectionsFolder().getChildren());
		for (SystemCollectionNode collection : source.getSystemFolder().getChildren()) {
			// Only system collections marked copyable are pasted; the others stay behind.
			if (collection.isCopyable()) {
				collections.add(collection);
			}
		}
		pasteItems(collections, source.getViewsFolder().getChildren(), target);
	}

	/**
	 * Pastes collections (with their documents and indexes) and views into the target database.
	 * Into their own database they get a "_copy" name; where a collection of the name exists, the
	 * user picks what happens to documents whose _id is there too. Whether the documents keep their
	 * _id is asked first.
	 */
	public void pasteItems(List<? extends CollectionNode> collections, List<ViewNode> views, DatabaseNode target) {
		// Null lists count as empty; when both are empty nothing is asked and nothing is pasted.
		List<? extends CollectionNode> sources = collections == null ? new java.util.ArrayList<CollectionNode>() : collections;
		List<ViewNode> sourceViews = views == null ? new java.util.ArrayList<>() : views;
		if (sources.isEmpty() && sourceViews.isEmpty()) {
			return;
		}
		// Every name already in the target counts as taken, whether a collection, a system
		// collection or a view, so new names avoid all of them.
		java.util.Set<String> taken = new java.util.HashSet<>();
		for (ConnectionTreeItem node : target.getCollectionsFolder().getChildren()) {
			taken.add(node.getName());
		}
		for (ConnectionTreeItem node : target.getSystemFolder().getChildren()) {
			taken.add(node.getName());
		}
		for (ConnectionTreeItem node : target.getViewsFolder().getChildren()) {
			taken.add(node.getName());
		}

		List<String> clashes = new java.util.ArrayList<>();
		List<String> names = new java.util.ArrayList<>();
		for (CollectionNode source : sources) {
			// taken grows with each chosen name. Example: two "orders" from different databases
			// pasted into a third that has none; the first gets "orders" and the second clashes on
			// it.
			String name = targetName(source, target, taken);
			names.add(name);
			if (taken.contains(name)) {
				clashes.add(name);
			}
			taken.add(name);
		}
		// This default applies when nothing clashes; the user's choice replaces it only when a
		// name is already taken.
		IdConflictPolicy mapping = IdConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH;
		if (!clashes.isEmpty()) {
			IdConflictPolicy[] choices = IdConflictPolicy.values();
			String[] labels = new String[choices.length];
			for (int i = 0; i < choices.length; i++) {
				labels[i] = choices[i].getDescription();
			}
			ComboChoiceDialog choice = new ComboChoiceDialog(shell, "Paste", "'" + target.getName()
					+ "' already has: " + String.join(", ", clashes) + ".", org.eclipse.jface.dialogs.MessageDialog.QUESTION,
					new String[] { org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL, org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL }, 0, "Documents:", labels, 0);
			// Button 0 is OK; any other button, closing the dialog or no selection cancels the
			// paste.
			if (choice.open() != 0 || choice.getSelectedIndex() < 0) {
				return;
			}
			mapping = choices[choice.getSelectedIndex()];
		}
		// GridFS collections always keep their _id: the chunks point at their files by it; so does
		// system.js, whose _id is the stored function's name.
		java.util.function.Predicate<CollectionNode> keepsId = c -> c.isGridFs() || "system.js".equals(c.getName());
		boolean retainId = true;
		// The keep-_id question is asked only when some source may lose its _id; when all must
		// keep it, a plain yes/no question is asked instead.
		if (!sources.isEmpty() && !sources.stream().allMatch(keepsId)) {
			RetainIdDialog dialog = new RetainIdDialog(shell, "Paste", null, "Paste " + describe(sources) + " into '"
					+ target.getName() + "' @ " + target.getServerName() + "?", org.eclipse.jface.dialogs.MessageDialog.QUESTION,
					new String[] { org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL, org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL }, 0, EndpointRole.SOURCE);
			if (dialog.open() != 0) {
				return;
			}
			retainId = dialog.isRetainIdSelected();
		} else if (!Dialogs.openQuestion(shell, "Paste", "Paste " + (sources.isEmpty() ? describe(sourceViews) : describe(sources))
				+ " into '" + target.getName() + "'?")) {
			return;
		}

		TargetSpec spec = new TargetSpec(target.getConnection(), target.getName());
		List<ComparisonContext> jobs = new java.util.ArrayList<>();
		for (int i = 0; i < sources.size(); i++) {
			// Sources that must keep their _id keep it even when the user chose not to; each job
			// pairs a source with the target name picked above.
			jobs.add(new ComparisonContext(sources.get(i), spec, mapping, names.get(i), retainId || keepsId.test(sources.get(i))));
		}
		List<CollectionRef> viewJobs = new java.util.ArrayList<>();
		for (ViewNode view : sourceViews) {
			// Views are named after the collections, from the same taken set, so a view never
			// takes a name a pasted collection got.
			String name = targetName(view, target, taken);
			taken.add(name);
			viewJobs.add(new CollectionRef(view, name));
		}
		// Collections are copied first, then views, all in one background task; an error thrown by
		// a job stops the jobs after it.
		runOnServer("Paste", () -> {
			for (ComparisonContext job : jobs) {
				copyCollection(job);
			}
			for (CollectionRef view : viewJobs) {
				com.mongodb.client.MongoDatabase from = view.collection.getConnection().getClient()
						.getDatabase(view.collection.getDatabaseName());
				// Each view is read from its own database and made again under the target name
				// with the same viewOn and pipeline; viewOn keeps the source collection's name.
				org.bson.Document options = viewOptions(from, view.collection.getName());
				spec.connection.getClient().getDatabase(spec.database).createView(view.targetName,
						options.getString("viewOn"), options.getList("pipeline", org.bson.Document.class));
			}
		}, () -> spec.connection.refreshDatabase(spec.database));
	}

	/**
	 * The node's name, or in its own database the first free "<name>_copy", "<name>_copy2", ...
	 * A bucket's collections keep their ".files"/".chunks" ending ("<bucket>_copy.files"), so the
	 * copy is a bucket too.
	 */
	private static String targetName(BucketFileNode source, DatabaseNode target, java.util.Set<String> taken) {
		// The same database means the same connection object and an equal database name; into any
		// other database the name is kept even if it is taken.
		boolean sameDatabase = source.getConnection() == target.getConnection()
				&& source.getDatabaseName().equals(target.getName());
		if (!sameDatabase) {
			return source.getName();
		}
		String base = source.getName();
		String ending = "";
		// For "fs.chunks" the bucket is "fs" and the ending is ".chunks", which gives
		// "fs_copy.chunks".
		if (source instanceof CollectionNode && ((CollectionNode) source).isGridFs()) {
			base = ((CollectionNode) source).getBucketName();
			ending = source.getName().substring(base.length());
		}
		String name = base + "_copy" + ending;
		// The counter starts at 2: when "a_copy" is taken, the next tries are "a_copy2", "a_copy3"
		// and so on.
		for (int i = 2; taken.contains(name); i++) {
			name = base + "_copy" + i + ending;
		}
		return name;
	}

	/**
	 * Copies a collection's documents and indexes into the target collection (made first, with the
	 * source's options). Documents lose their _id unless it is kept; kept ids that exist in the
	 * target are handled as the mapping says. Returns the number of documents written.
	 */
	static int copyCollection(ComparisonContext job) {
		com.mongodb.client.MongoDatabase from = job.source.getConnection().getClient().getDatabase(job.source.getDatabaseName());
		com.mongodb.client.MongoDatabase to = job.target.connection.getClient().getDatabase(job.target.database);
		com.mongodb.client.MongoCollection<org.bson.Document> source = from.getCollection(job.source.getName());
		com.mongodb.client.MongoCollection<org.bson.Document> target = to.getCollection(job.targetName);
		// The target's names are listed once; exists decides whether the target is created and
		// whether ids can clash.
		boolean exists = to.listCollectionNames().into(new java.util.ArrayList<>()).contains(job.targetName);
		// DROP_EXISTING_COLLECTION empties the target by dropping it, so it is then made again
		// like a new one and no id can clash.
		if (exists && job.mapping == IdConflictPolicy.DROP_EXISTING_COLLECTION) {
			target.drop();
			exists = false;
		}
		if (!exists) {
			// A new target is made with the source's creation options from listCollections;
			// without options, create gets only the name.
			org.bson.Document info = from.listCollections().filter(new org.bson.Document("name", job.source.getName())).first();
			org.bson.Document create = new org.bson.Document("create", job.targetName);
			if (info != null && info.get("options") instanceof org.bson.Document) {
				create.putAll((org.bson.Document) info.get("options"));
			}
			to.runCommand(create);
		}
		int written = 0;
		for (org.bson.Document document : source.find()) {
			Object id = document.get("_id");
			// keepId is worked out again for each document, because a clash under the fallback
			// choice turns it off for that document only.
			boolean keepId = job.retainId && job.mapping != IdConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID;
			// A clash needs a kept id, a target that already existed and a target document with
			// the same _id, so a target created here never clashes.
			boolean clash = keepId && exists && target.countDocuments(new org.bson.Document("_id", id)) > 0;
			if (clash) {
				// SKIP writes nothing, ABORT stops the whole job with an error, and
				// OVERWRITE_EXISTING replaces the existing document and counts it. Any other
				// choice falls through and inserts the document with a new _id.
				switch (job.mapping) {
				case SKIP:
					continue;
				case ABORT:
					throw new IllegalStateException("Aborted: a document with _id " + id + " is already in "
							+ job.target.database + "." + job.targetName + ".");
				case OVERWRITE_EXISTING:
					target.replaceOne(new org.bson.Document("_id", id), document);
					written++;
					continue;
				default:
					keepId = false;
				}
			}
			// Without an _id, the driver gives the inserted document a new ObjectId.
			if (!keepId) {
				document.remove("_id");
			}
			target.insertOne(document);
			written++;
		}
		// Indexes are copied after the documents, except _id_, which every collection already has;
		// as in createIndex, v and ns are removed first.
		for (org.bson.Document index : source.listIndexes()) {
			if (!"_id_".equals(index.getString("name"))) {
				org.bson.Document spec = new org.bson.Document(index);
				spec.remove("v");
				spec.remove("ns");
				to.runCommand(new org.bson.Document("createIndexes", job.targetName)
						.append("indexes", java.util.Collections.singletonList(spec)));
			}
		}
		return written;
	}

	/** Shows the page in a new tab, about the database (and collection), and reads it. */
	private <P extends BasePage2> P openPage(String title, java.util.function.Function<Composite, P> create,
			String database, String collection) {
		// The tab is added to the active folder before the page exists, because the page is built
		// inside the tab's parent.
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		P page = create.apply(tab.getParent());
		// The target is set before refresh, which reads for that database and collection.
		page.setTarget(database, collection);
		tab.setText(title);
		tab.setControl(page);
		screenTabs.selectTab(tab);
		page.refresh();
		return page;
	}

	/** Show DB Statistics (dbStats) of the selected database. */
	public void openDatabaseStats() {
		DatabaseNode database = selectedDatabase();
		if (database != null) {
			// The stats page gets this window and the database's connection; the title carries the
			// database name.
			openPage("Stats: " + database.getName(), parent -> new DatabaseStatsPage(parent, this, database.getConnection()),
					database.getName(), null);
		}
	}

	/** Show Collection Statistics (collStats) of the selected collection. */
	public void openCollectionStats() {
		CollectionNode collection = selectedCollection();
		if (collection != null) {
			openPage("Stats: " + collection.getName(), parent -> new CollectionStatsPage(parent, this,
					collection.getConnection()), collection.getDatabaseName(), collection.getName());
		}
	}

	/** Show Collection Statistics of a database: the main collStats values of each collection. */
	public void openAllStats() {
		DatabaseNode database = selectedDatabase();
		if (database == null) {
			return;
		}
		DatabaseConnection connection = database.getConnection();
		// An anonymous page: it reuses BasePage2's display and only supplies the title and the
		// read.
		openPage("Collection Stats: " + database.getName(), parent -> new BasePage2(parent, this, connection) {
			{
				titleItem.setText("Collection Statistics");
			}

			@Override
			public void refresh() {
				// The provider calls ok with the result or failed with the error; readPage turns
				// each call into an update of this page.
				readPage(this, "Collection Statistics", "Reading statistics", (ok, failed) ->
						connection.getProvider().loadAllCollectionStats(connection, statsTarget, result -> ok.apply(result), failed));
			}
		}, database.getName(), null);
	}

	/** Server Status (serverStatus) of the selected node's server. */
	public void openServerStatus() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (node == null) {
			return;
		}
		DatabaseConnection connection = node.getConnection();
		// Server status belongs to no single database, so the page's target is admin.
		openPage("Server Status", parent -> new BasePage2(parent, this, connection) {
			{
				titleItem.setText("Server Status");
			}

			@Override
			public void refresh() {
				readPage(this, "Server Status", "Reading server status", (ok, failed) ->
						connection.getProvider().loadServerStatus(connection, result -> ok.apply(result), failed::apply));
			}
		}, "admin", null);
	}

	/**
	 * Starts the page's read unless one runs: read gets the callbacks for the result (a
	 * ComparedField) and for a failure, which show them on the page.
	 */
	private void readPage(BasePage2 page, String title, String status,
			java.util.function.BiConsumer<java.util.function.Function<Object, Object>, java.util.function.Function<Object, Object>> read) {
		// A page still busy with an earlier read refuses a new one and shows a notice instead.
		if (page.busy) {
			Dialogs.openInformation(page.getShell(), "Busy", "Previous operation still running!");
			return;
		}
		// Both callbacks may come from another thread, so they post to the display and skip a page
		// closed meanwhile; they return null because the Function type needs a value.
		read.accept(result -> {
			display.asyncExec(() -> {
				if (!page.isDisposed()) {
					page.clearContents();
					// The result is cast to ComparedField, so the provider must deliver that type;
					// the whole tree is expanded so every value is visible.
					page.showResult((ComparedField) result, false);
					page.contextNode.getTreeView().getTreeViewer().expandAll();
				}
			});
			return null;
		}, error -> {
			display.asyncExec(() -> {
				if (!page.isDisposed()) {
					page.showError(title, String.valueOf(error));
				}
			});
			return null;
		});
		// The status is set after the read has started; even a provider that calls back at once
		// only queues its UI update, which runs after this line.
		page.setStatus(status, true, false);
		page.refreshing = false;
	}

	/** Server Build Info (buildinfo) of the selected node's server. */
	public void openServerInfo() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (node != null) {
			openPage("Build Info", parent -> new ServerBuildInfoPage(parent, this, node.getConnection()), "admin", null);
		}
	}

	/**
	 * Server Status Charts: they are drawn with JavaFX, which this program does not bring; the
	 * menu offers them only where the machine has it.
	 */
	public void openServerCharts() {
		Dialogs.openInformation(shell, "Server Status Charts",
				"The server status charts need JavaFX, which is not available here.\nUse Server Status instead.");
	}

	/** Show Properties of the selected index. */
	public void openIndexProperties() {
		showIndexProperties(connectionTree.getSelectedNode());
	}

	/** The index's document (listIndexes) on a page. */
	public void showIndexProperties(Object node) {
		if (!(node instanceof IndexNode)) {
			return;
		}
		IndexNode index = (IndexNode) node;
		openPage("Index: " + index.getName(), parent -> new IndexPropertiesPage(parent, this, index.getConnection(),
				index.getName()), index.getDatabaseName(), index.getCollectionName());
	}

	/**
	 * A system collection that stands for a feature: system.js opens the stored functions; the
	 * others show their documents.
	 */
	public void showSpecialCollection(Object node) {
		if (!(node instanceof SystemCollectionNode)) {
			return;
		}
		SystemCollectionNode collection = (SystemCollectionNode) node;
		// system.js opens the functions manager for the tree's current selection, not for the node
		// passed in.
		if ("system.js".equals(collection.getName())) {
			openStoredFunctions();
		} else {
			openCollection(collection.getConnection(), collection.getDatabaseName(), collection.getName());
		}
	}

	/** Open Direct Connection: a connection of its own to the selected replica set member. */
	public void openReplicaMember() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof ReplicaMemberNode)) {
			return;
		}
		ReplicaMember member = ((ReplicaMemberNode) node).getReplicaMember();
		// The copy gets a fresh id so it is kept apart from the connection it came from. Its name
		// adds host and port, so "prod" becomes "prod [db2:27017]".
		ConnectionInfo info = new ConnectionInfo(node.getConnection().getInfo());
		info.setId(java.util.UUID.randomUUID());
		info.setName(info.getName() + " [" + member.getHost() + ":" + member.getPort() + "]");
		info.setServers(java.util.Arrays.asList(new ConnectOptions(member.getHost(), member.getPort())));
		// Direct mode with the member as the only server makes the connection talk to that member
		// alone.
		info.setConnectionMode(ServerType2.DIRECT);
		// The callback posts to the display, where a null output adds nothing to the tree.
		controller.getModel().connectAsync(info, shell, (input, output) -> display.asyncExec(() -> {
			if (output != null) {
				addConnection(output);
			}
		}));
	}

	/** Opens the GridFS view of the bucket that the collection ("<bucket>.files" or ".chunks") is part of. */
	public void openBucketFile(DatabaseConnection connection, String database, String collection) {
		// Only a trailing ".files" or ".chunks" is removed: "fs.files" gives "fs", while
		// "fs.files.x" stays as it is.
		String bucket = collection.replaceAll("\\.(files|chunks)$", "");
		openBucket(connection, database, bucket);
	}

	/* Collection, aggregation, map-reduce and shell screens. */

	/**
	 * Opens a collection in a new tab of the main window and reads its first page; returns the
	 * tab's panel.
	 */
	public TextEditorPart openCollection(DatabaseConnection connection, String database, String collection) {
		// The page size comes from the application properties.
		return openCollection(connection, database, collection, AppProperties.INSTANCE.getInitNumDocsInDocsView());
	}

	TextEditorPart openCollection(DatabaseConnection connection, String database, String collection, int pageSize) {
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		TextEditorPart part = new TextEditorPart(tab.getParent(), controller, connection, database, collection, pageSize);
		tab.setText(part.getTitle());
		tab.setToolTipText(database + "." + collection + " @ " + connection.getConnectionName());
		tab.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));
		tab.setControl(part);
		screenTabs.selectTab(tab);
		// start runs after the tab is shown and selected, so the first page is read with the panel
		// in place.
		part.start();
		return part;
	}

	/** Opens a collection after asking how many documents a page holds. */
	public void editCollection(DatabaseConnection connection, String database, String collection) {
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(shell,
				"Open Collection", "Number of documents to load per page:",
				String.valueOf(AppProperties.INSTANCE.getInitNumDocsInDocsView()), new LoadCountValidator(this));
		if (dialog.open() == org.eclipse.jface.window.Window.OK) {
			// parseInt has no fallback here, so LoadCountValidator must accept only text that
			// parses as an int.
			openCollection(connection, database, collection, Integer.parseInt(dialog.getValue().trim()));
		}
	}

	/** Opens a view's documents, as a collection's. */
	public void openView(DatabaseConnection connection, String database, String view) {
		// A view is opened with the same panel as a collection, by its name.
		openCollection(connection, database, view);
	}

	/** The collection panel of the tabs' active tab, or null. */
	public TextEditorPart findTextEditor(EditorTabManager tabs) {
		return tabs == null ? null : (TextEditorPart) tabs.getControlOfType(TextEditorPart.class);
	}

	/** The aggregation editor of the tabs' active tab, or null. */
	public AggregationComposite findAggregation(EditorTabManager tabs) {
		return tabs == null ? null : (AggregationComposite) tabs.getControlOfType(AggregationComposite.class);
	}

	/** Open Aggregation Screen: the aggregation editor on a collection or view. */
	public void openCollectionScreen(EditorTabManager tabs, DatabaseConnection connection, String database, String collection) {
		ClosableTabItem tab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		AggregationComposite editor = AggregationComposite.createQuery(tab.getParent(), SWT.NONE, connection, database, collection, this);
		showScreen(tabs, tab, editor, "Aggregation: " + collection, "/t3/utils/fc/16x16/aggregation.png");
		// The editor learns its tab only after showScreen has given the tab its control.
		editor.setAggregationTab(tab);
	}

	/** Open Map-Reduce: the map-reduce job editor on a collection; query, sort and limit may be null. */
	public void openScreen(EditorTabManager tabs, DatabaseConnection connection, String database, String collection,
			String query, String sort, String limit) {
		ClosableTabItem tab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		MapReduceTab editor = new MapReduceTab(tab.getParent(), this, connection, database, collection, query, sort, limit);
		showScreen(tabs, tab, editor, MapReduceTab.MAP_REDUCE_TITLE + ": " + collection, "/t3/utils/fc/16x16/map_reduce_tz.png");
	}

	/**
	 * Add View... (on a database or its views) and Add View Here... (on a collection or view): a
	 * new view's pipeline in the aggregation editor, on the selected collection if there is one.
	 */
	public void addView() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (node == null) {
			return;
		}
		// Any node that is not a database is cast to DatabaseChildNode, so this must run only with
		// a database or one of its children selected.
		DatabaseNode databaseNode = node instanceof DatabaseNode ? (DatabaseNode) node : ((DatabaseChildNode) node).getDatabaseNode();
		// Only collection-like nodes fill in the view's source; a database or folder selection
		// starts with an empty source.
		String collection = node instanceof BucketFileNode ? node.getName() : "";
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		AggregationComposite editor = AggregationComposite.createView(tab.getParent(), SWT.NONE, node.getConnection(), databaseNode.getName(), collection, this);
		showScreen(screenTabs, tab, editor, "New View", "/t3/utils/fc/connection/16x16/add_view_tz.png");
	}

	/** Edit View: the view's pipeline in the aggregation editor, which saves it back. */
	public void openViewData(ViewNode view) {
		DatabaseConnection connection = view.getConnection();
		String database = view.getDatabaseName();
		// The definition is read on the UI thread, before any tab is made, so a missing view
		// leaves no empty tab.
		ViewDefinition definition = readView(connection, database, view.getViewName());
		if (definition == null) {
			Dialogs.openError(getShell(), "Edit View", "The view '" + view.getViewName() + "' was not found in " + database + ".");
			return;
		}
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		AggregationComposite editor = AggregationComposite.createFromView(tab.getParent(), SWT.NONE, connection, database, definition, this);
		showScreen(screenTabs, tab, editor, "View: " + definition.name, "/t3/utils/fc/connection/16x16/edit_view_tz.png");
	}

	/** The view's definition as listCollections gives it; null if there is no such view. */
	static ViewDefinition readView(DatabaseConnection connection, String database, String name) {
		// The name filter should give at most one entry; the loop returns at the first one that is
		// a view.
		for (org.bson.Document info : connection.getMongoClient().getDatabase(database).listCollections()
				.filter(new org.bson.Document("name", name))) {
			org.bson.Document options = (org.bson.Document) info.get("options");
			// Entries with another name, without options or without viewOn are not views and are
			// skipped.
			if (!name.equals(info.getString("name")) || options == null || !options.containsKey("viewOn")) {
				continue;
			}
			ViewDefinition definition = new ViewDefinition();
			definition.name = name;
			definition.sourceCollection = options.getString("viewOn");
			// Stages are wrapped in a BasicDBList so BsonConverter can turn the whole pipeline
			// into the editor's tree; the "pipeline" field is then taken back out of it.
			com.mongodb.BasicDBList pipeline = new com.mongodb.BasicDBList();
			for (Object stage : (List<?>) options.get("pipeline", List.class)) {
				pipeline.add(new com.mongodb.BasicDBObject((org.bson.Document) stage));
			}
			definition.pipeline = BsonConverter.toTree(new com.mongodb.BasicDBObject("pipeline", pipeline), "").getField("pipeline");
			return definition;
		}
		return null;
	}

	private void showScreen(EditorTabManager tabs, ClosableTabItem tab, org.eclipse.swt.widgets.Control screen, String title, String icon) {
		tab.setText(title);
		tab.setImage(ImageLoader.getImage(icon));
		tab.setControl(screen);
		tabs.selectTab(tab);
	}

	/** A view was created from the aggregation editor: its database shows it. */
	public void onViewCreated(EditorTabManager tabs, DatabaseConnection connection, String database, ViewDefinition view) {
		// Refreshing the database lists the new view in the tree; the tabs and view are not used
		// here.
		connection.refreshDatabase(database);
	}

	/**
	 * A view was saved from the aggregation editor: its database shows it again, and without
	 * asking, the open tabs on the view are refreshed.
	 */
	public void onViewUpdated(EditorTabManager tabs, DatabaseConnection connection, String database, ViewDefinition view, boolean withoutAsking) {
		connection.refreshDatabase(database);
		if (withoutAsking) {
			// Only tabs that are not aggregation editors and query this view, with the same
			// database and a prefix equal to the view's name, are read again.
			for (ClosableTabItem tab : tabs.getAllTabs()) {
				if (tab.getControl() instanceof QueryTarget && tab.getControl() instanceof FunctionsPanelHost
						&& !(tab.getControl() instanceof AggregationComposite)
						&& database.equals(((FunctionsPanelHost) tab.getControl()).getDatabase())
						&& view.name.equals(((FunctionsPanelHost) tab.getControl()).getPrefix())) {
					((QueryTarget) tab.getControl()).refresh();
				}
			}
		}
	}

	/** The focus or selection of a screen changed: the window's menus and title follow it. */
	public void updateMenus(Shell target) {
		// Every menu and title update goes through refreshShell, which lays out and repaints the
		// target shell.
		refreshShell(target);
	}

	/**
	 * Open IntelliShell on a connection, database or collection: a shell tab connected to the
	 * database, with a find on the collection filled in. With a member, the shell connects to that
	 * replica set member alone; with a colour, the tab takes it.
	 */
	public void openIntelliShell(EditorTabManager tabs, DatabaseConnection connection, String database, String collection,
			java.util.function.Supplier<ReplicaMember> member, java.util.function.Supplier<org.eclipse.swt.graphics.Color> color) {
		// The supplier is built now but asked only when the shell connects; it copies the
		// connection's settings with the member as the only server.
		ConnectionSupplier direct = member == null ? null : () -> {
			ConnectionInfo config = new ConnectionInfo(connection.getInfo());
			config.setServers(java.util.Collections.singletonList(member.get()));
			return config;
		};
		try {
			// The mongo shell executable is checked before any tab is made, so a missing one
			// leaves no empty tab; every other exception is passed on.
			MongoTool.MONGO.get();
		} catch (Exception e) {
			// MongoTool.get throws ExecutableException undeclared: there is no shell to start.
			if (!(e instanceof ExecutableException)) {
				throw e;
			}
			Dialogs.openError(shell, "IntelliShell", e.getMessage() + "\nChoose the mongo shell executable in Preferences.");
			return;
		}
		ClosableTabItem tab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		ShellPanel panel = new ShellPanel(tab.getParent(), SWT.NONE, connection, database, collection, this, direct,
				color == null ? null : color::get);
		showScreen(tabs, tab, panel, "IntelliShell: " + (database == null ? connection.getConnectionName() : database),
				"/t3/utils/fc/16x16/intellishell_gt.png");
	}

	/** The shell tab selected in the tabs, if it is one. */
	public ShellPanel findShellPanel(EditorTabManager tabs) {
		org.eclipse.swt.widgets.Control control = tabs.getActiveControl();
		// Any other control, or none, gives null.
		return control instanceof ShellPanel ? (ShellPanel) control : null;
	}

	/** A shell tab showed a result, documents or text: the window's menus follow it. */
	public void showResults(boolean documents, Shell target) {
		updateMenus(target);
	}

	/** After an export from a screen's results, the window's menus follow the screen again. */
	public void hideOperations() {
		updateMenus(shell);
	}

	/** Manage Stored Functions on a database or its system.js: the functions kept in system.js. */
	public void openStoredFunctions() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof DatabaseNode) && !(node instanceof DatabaseChildNode)) {
			return;
		}
		// For a child node, such as system.js, the name of the database it is in is used.
		String database = node instanceof DatabaseNode ? node.getName() : ((DatabaseChildNode) node).getDatabaseName();
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		FunctionManagerPanel panel = new FunctionManagerPanel(tab.getParent(), this, node.getConnection(), database);
		showScreen(screenTabs, tab, panel, FunctionManagerPanel.PANEL_NAME + ": " + database, "/t3/utils/fc/16x16/edit_gt.png");
	}

	/* Users, roles and current operations. */

	/** Manage Users on a database: its users and their roles in a tab. */
	public void openUsersTab() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof DatabaseNode)) {
			return;
		}
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		// The users panel is built for the database node's own name on its connection.
		FunctionBrowser panel = new FunctionBrowser(tab.getParent(), node.getConnection(), node.getName());
		showScreen(screenTabs, tab, panel, FunctionBrowser.PANEL_NAME + ": " + node.getName(), "/t3/utils/fc/connection/16x16/user.png");
	}

	/** Manage Roles on a database: its built-in and custom roles in a tab. */
	public void openRolesTab() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof DatabaseNode)) {
			return;
		}
		ClosableTabItem tab = screenTabs.addTab(screenTabs.getActiveFolder(), SWT.CLOSE);
		RolesTab panel = new RolesTab(tab.getParent(), node.getConnection(), node.getName());
		showScreen(screenTabs, tab, panel, RolesTab.PANEL_NAME + ": " + node.getName(), "/t3/utils/fc/connection/16x16/role.png");
	}

	/**
	 * Show Current Operations on a connection, database or collection (either may be null): the
	 * operations in progress on the server in a tab, filtered to the database and collection.
	 */
	public void openStatusScreen(EditorTabManager tabs, DatabaseConnection connection, String database, String collection) {
		ClosableTabItem tab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		CurrentOperationsPanel panel = new CurrentOperationsPanel(tab.getParent(), this, connection, database, collection);
		showScreen(tabs, tab, panel, CurrentOperationsPanel.CURRENT_OPERATIONS_TITLE + ": " + connection.getConnectionName(),
				"/t3/utils/fc/connection/16x16/database_server.png");
		// The first refresh runs after the tab is shown, so the list fills in place.
		panel.refresh();
	}

	/** The current operations panel of the tabs' active tab, or null. */
	public CurrentOperationsPanel findOperationsPanel(EditorTabManager tabs) {
		return tabs == null ? null : (CurrentOperationsPanel) tabs.getControlOfType(CurrentOperationsPanel.class);
	}

	/** A screen of the window closed its view: the window's menus follow what is left. */
	public void removeView(Shell target) {
		updateMenus(target);
	}

	/* Export, import, compare and schema analysis. */

	/** "Export..." on a connection (both null), databases or collections: the export wizard, then its tasks. */
	public void exportItems(DatabaseConnection connection, java.util.Collection<String> databases,
			List<org.apache.commons.math3.util.Pair<String, String>> collections) {
		// The cast picks the Supplier form of the method reference; the wizard is built for the
		// given databases and collections.
		runExport(new ExportWizard(connection, (java.util.function.Supplier<ServerCapabilities>) MongoDump::bundled,
				new DefaultSchemaScanner(), controller.getModel(), databases, collections), connection);
	}

	/** "Export..." on one collection or view. */
	public void exportCollection(DatabaseConnection connection, String database, String collection) {
		runExport(new ExportWizard(connection, (java.util.function.Supplier<ServerCapabilities>) MongoDump::bundled,
				new DefaultSchemaScanner(), controller.getModel(), database, collection, false, null), connection);
	}

	/**
	 * Opens the wizard; when finished, runs its tasks one after another in the background, each as
	 * a job of the job manager. Errors and the end are reported in dialogs.
	 */
	private void runExport(ExportWizard wizard, DatabaseConnection connection) {
		org.eclipse.jface.wizard.WizardDialog dialog = (org.eclipse.jface.wizard.WizardDialog) wizard.createDialog(shell);
		if (dialog.open() != org.eclipse.jface.window.Window.OK) {
			// Cancelling releases the wizard's resources here; after OK they are released on the
			// UI thread once every task has ended.
			wizard.releaseResources();
			return;
		}
		List<ExportSpec> tasks = wizard.getExportTasks();
		ExportJobManager jobs = controller.getOperationFactory();
		// The tasks run one after another on one named thread, and the first failure stops the
		// rest.
		new NamedThread(() -> {
			long exported = 0;
			String error = null;
			for (ExportSpec task : tasks) {
				// The source label names the connection for a server export, otherwise "db" or
				// "db.collection".
				String source = task.isServer() ? connection.getConnectionName()
						: task.getDatabase() + (task.isCollection() ? "." + task.getCollection() : "");
				// A one-element array, because the monitor's failure lambda must write to it and
				// captured locals cannot be reassigned.
				String[] failure = { null };
				ExportJobHandle job = jobs.createMonitor(null, null, text -> failure[0] = String.valueOf(text), "Export", 131072,
						"Source: " + source, "Target: " + task.getTarget());
				try {
					int count = ExportRunner.run(task, connection, job);
					// A negative count is a failure: the monitor's message is kept if it set one,
					// else a generic one is used. Tasks of 100 and 250 documents report 350 in
					// all.
					if (count >= 0) {
						job.finish(count);
						exported += count;
					} else if (failure[0] == null) {
						failure[0] = "The export of " + source + " failed.";
					}
				} catch (Exception e) {
					Logger.warn(e, "Export of {0} failed", source);
					failure[0] = "The export of " + source + " to " + task.getTarget() + " failed:\n" + e.getMessage();
				} finally {
					// The job is released whether the task succeeded, failed or threw.
					jobs.release(job);
				}
				if (failure[0] != null) {
					error = failure[0];
					break;
				}
			}
			// The results are copied to locals that are never reassigned, as the lambda below
			// needs.
			String message = error;
			long count = exported;
			display.asyncExec(() -> {
				wizard.releaseResources();
				if (message != null) {
					Dialogs.openError(shell, "Export", message);
				} else {
					Dialogs.openInformation(shell, "Export", "Export finished: " + count + " document(s).");
				}
			});
		}, "Export").start();
	}

	/** The toolbar's "Export": the results of the current screen if it has any, else the tree's selection. */
	public void exportFromScreen() {
		// Walks up from the active control, so a results panel nested inside a screen is found;
		// the first Exportable on the way wins.
		for (org.eclipse.swt.widgets.Control c = screenTabs.getActiveControl(); c != null; c = c.getParent()) {
			if (c instanceof Exportable) {
				((Exportable) c).exportResults();
				return;
			}
		}
		// With no exportable screen, the export falls back to the tree's selection.
		if (connectionTree instanceof TreeContextMenu) {
			((TreeContextMenu) connectionTree).export();
		}
	}

	/** "Import..." on a connection, database or collection: the import wizard, then the import in the background. */
	public void importData(DatabaseConnection connection, String database, String collection) {
		ImportWizard wizard = new ImportWizard(connection, (java.util.function.Supplier<ServerCapabilities>) MongoRestore::bundled,
				controller.getModel(), new BsonConverter(), database, collection);
		org.eclipse.jface.wizard.WizardDialog dialog = (org.eclipse.jface.wizard.WizardDialog) wizard.createDialog(shell);
		if (dialog.open() != org.eclipse.jface.window.Window.OK) {
			wizard.releaseCollectionPage();
			return;
		}
		ImportTask task = wizard.createImporter();
		// The callback is posted to the display; there the wizard's page is released and the
		// database refreshed, whether the import succeeded or not.
		ImportRunner.start(task, wizard, connection, controller.getOperationFactory(), (count, error) -> display.asyncExec(() -> {
			wizard.releaseCollectionPage();
			connection.refreshDatabase(database);
			if (error != null) {
				Dialogs.openError(shell, "Import", error);
			} else {
				Dialogs.openInformation(shell, "Import", "Import finished: " + count + " document(s).");
			}
		}));
	}

	/** Counts the comparison tabs using each connection; the tree's connections are pinned in it. */
	private ConnectionPool comparePool;

	/** The compare session "Compare To..." started last, and the tree item it started from. */
	private CollectionTabAdapter compareSession;

	private ConnectionTreeItem compareSource;

	/** "Analyze Schema..." on the selected collection or view: scans it and shows its fields. */
	public void openSchemaAnalysis() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof DatabaseChildNode)) {
			return;
		}
		// A view is scanned by its view name; any other database child, by its node name.
		String collection = node instanceof ViewNode ? ((ViewNode) node).getViewName() : node.getName();
		new SchemaScanDialog(shell, node.getConnection(), ((DatabaseChildNode) node).getDatabaseName(), collection).open();
	}

	/** "Compare To..." on the selected collection or database. */
	public void openCompareAndSync() {
		ConnectionTreeItem node = connectionTree.getSelectedNode();
		if (!(node instanceof CollectionNode) && !(node instanceof DatabaseNode)) {
			return;
		}
		// The pool is made on first use and then shared by every compare session.
		if (comparePool == null) {
			comparePool = new ConnectionPool(controller.getModel());
		}
		compareSource = node;
		// Each Compare To... starts a new session, which opens the dialogs through
		// showDialog(Shell).
		compareSession = new CollectionTabAdapter(this, comparePool);
		compareSession.openDialog();
	}

	/**
	 * The compare dialogs for the selected item: the target picker, then for two collections the
	 * comparison settings; opens a result tab per collection pair.
	 */
	void showDialog(Shell parent) {
		ConnectionTreeItem node = compareSource;
		if (node == null) {
			return;
		}
		List<DatabaseConnection> open = new java.util.ArrayList<>();
		for (ConnectionNode c : connectionTree.getConnections()) {
			open.add(c.getConnection());
		}
		boolean database = node instanceof DatabaseNode;
		// For a database the collection is null; otherwise the node must be a collection, since
		// only those two kinds reach here.
		CompareTargetDialog picker = new CompareTargetDialog(parent, open, node.getConnection(),
				database ? node.getName() : ((DatabaseChildNode) node).getDatabaseName(), database ? null : node.getName());
		if (picker.open() != org.eclipse.jface.window.Window.OK) {
			return;
		}
		CollectionEntry entry = picker.getEntry();
		// Only a collection pair gets the settings dialog, built from the entry's first spec; a
		// database compare goes straight to the tabs.
		if (!database && new CompareConfigDialog(parent, entry.getSpecs().get(0)).open() != org.eclipse.jface.window.Window.OK) {
			return;
		}
		// Pinned, so closing the last result tab leaves the tree's connections open.
		comparePool.pin(entry.getSource());
		comparePool.pin(entry.getTarget());
		compareSession.addTabs(entry);
	}

	/* Menus, preferences, licence and notifications. */

	/** The strip above the tabs for licence reminders and update news. */
	private NotificationBar notificationBar;

	public NotificationBar getNotificationBar() {
		return notificationBar;
	}

	/**
	 * Shows the reminder LicenseMessageProvider writes for the licence in force, if any. Runs on
	 * the reminder timer's thread, so the work goes to the UI thread.
	 */
	public void showLicenseMessage() {
		// The display may already be gone when the reminder fires after shutdown.
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> {
			if (shell.isDisposed()) {
				return;
			}
			// The licence is read again each time, so a licence entered since then is the one
			// described and stored in license.
			license = new LicenseManager().getActiveLicense();
			String message = (String) license.accept(new LicenseMessageProvider(this));
			// A null or empty message means no reminder is shown for this licence.
			if (message != null && !message.isEmpty()) {
				NotificationMessage notification = new NotificationMessage();
				notification.color = NotificationColor.YELLOW;
				notification.message = message;
				notificationBar.show(notification);
			}
		});
	}

	/** The preferences dialog; date settings that changed redraw the open tabs. */
	public void openSettings() {
		// Preferences know only two kinds of user here: anything that is not non-commercial counts
		// as commercial.
		LicenseType2 licenseType = license.getType().isNonCommercial() ? LicenseType2.NonCommercialLicenseUser
				: LicenseType2.CommercialLicenseUser;
		PreferencesDialog.showPreferences(shell, UtilityKind.GENERAL, licenseType, changed -> {
			if (changed) {
				EditorTabManager.redrawAll();
			}
		});
	}

	/** Brings the shell of the given tabs to the front. */
	public void activateShell(EditorTabManager tabs) {
		Shell target = tabs.getShell();
		if (!WidgetUtils.isNullOrDisposed(target)) {
			// The shell is restored from minimized before forceActive, so it comes to the front
			// visibly.
			target.setMinimized(false);
			target.forceActive();
		}
	}

	/** Closes the active tab of the main window. */
	public void closeFile() {
		ClosableTabItem tab = screenTabs.getActiveTab();
		// Tabs without a close button stay open.
		if (tab != null && tab.getShowClose()) {
			tab.dispose();
		}
	}

	/** Opens the program's overview page in the browser. */
	public void showHelp() {
		// The address comes from AppInfo and opens in the platform's default program for it.
		org.eclipse.swt.program.Program.launch(AppInfo.MONGOCHEF_OVERVIEW);
	}

	/** The item editor of the tabs' active tab, or null. */
	public ItemEditor findItemEditor(EditorTabManager tabs) {
		return tabs == null ? null : (ItemEditor) tabs.getControlOfType(ItemEditor.class);
	}

	/** The content of the tabs' active tab that Copy copies from, or null. */
	public CopyableTarget findCopyable(EditorTabManager tabs) {
		return tabs == null ? null : (CopyableTarget) tabs.getControlOfType(CopyableTarget.class);
	}

	/** The editor view of the tabs' active tab, or null. */
	public EditorView findEditorView(EditorTabManager tabs) {
		return tabs == null ? null : (EditorView) tabs.getControlOfType(EditorView.class);
	}

	/** The connection tree as the editor the Edit menu's Refresh and Select All act on. */
	private ActiveEditor activeEditor;

	/**
	 * The editor the Edit menu's Select All, Refresh and Show Details act on: the active tab of the
	 * focused shell's tabs (found as Copy finds it) while the focus is in it, else the tree.
	 */
	public ActiveEditor getActiveEditor() {
		if (activeEditor == null) {
			// The tree-only editor is made once and reused whenever the focus is outside the
			// active tab.
			activeEditor = new ActiveEditor((TreeContextMenu) connectionTree);
		}
		org.eclipse.swt.widgets.Control focus = shell.getDisplay().getFocusControl();
		EditorTabManager tabs = focus == null ? null : EditorTabManager.forShell(focus.getShell());
		org.eclipse.swt.widgets.Control tab = tabs == null ? null : tabs.getActiveControl();
		// Walks up from the focused control: focus inside the active tab's control picks that tab,
		// while focus in the tree or elsewhere gives the tree.
		for (org.eclipse.swt.widgets.Control c = focus; tab != null && c != null; c = c.getParent()) {
			if (c == tab) {
				return new ActiveEditor(activeEditor.tree, tab);
			}
		}
		return activeEditor;
	}

	/** File > Open Script: opens a script file into the active shell, aggregation or map-reduce tab. */
	public void openFile() {
		// getControlOfType finds the active tab's control of that type; without one, the menu item
		// does nothing.
		ConnectionProvider scriptTab = (ConnectionProvider) screenTabs.getControlOfType(ConnectionProvider.class);
		if (scriptTab != null) {
			scriptTab.openScript();
		}
	}

	/** File > Save Script: saves the active script tab's script (Save As when it has no file yet). */
	public void saveFile() {
		ConnectionProvider scriptTab = (ConnectionProvider) screenTabs.getControlOfType(ConnectionProvider.class);
		if (scriptTab != null) {
			scriptTab.saveScript();
		}
	}

	/** File > Save Script As: saves the active script tab's script to a file of the user's choice. */
	public void saveFileAs() {
		ConnectionProvider scriptTab = (ConnectionProvider) screenTabs.getControlOfType(ConnectionProvider.class);
		if (scriptTab != null) {
			scriptTab.saveScriptAs();
		}
	}

	/** File > Revert Script: the active script tab reads its file again. */
	public void revert() {
		ConnectionProvider scriptTab = (ConnectionProvider) screenTabs.getControlOfType(ConnectionProvider.class);
		if (scriptTab != null) {
			scriptTab.revertScript();
		}
	}

	/** File > New IntelliShell: a shell on the connection, database or collection selected in the tree. */
	public void createNew() {
		((TreeContextMenu) connectionTree).openSelectedShell();
	}

	/** Refresh All: every connection of the tree reads its databases again. */
	public void reloadAll() {
		// The list is copied so refreshing nodes does not iterate over a list that may change.
		for (ConnectionNode node : new java.util.ArrayList<>(connectionTree.getConnections())) {
			node.refresh();
		}
	}

	/** Refresh Selected Item of the tree, wherever the focus is. */
	public void resetEditor() {
		// The tree's resetView is called even when the focus is in a tab.
		connectionTree.resetView();
	}

	/** Compare To... from the menu: the compare dialogs for the node, or for the tree's selection when null. */
	void showDialog(Shell parent, ConnectionTreeItem node) {
		// With no node given, the tree's selection is used; anything other than a collection or a
		// database is ignored.
		ConnectionTreeItem source = node != null ? node : connectionTree.getSelectedNode();
		if (!(source instanceof CollectionNode) && !(source instanceof DatabaseNode)) {
			return;
		}
		// As in openCompareAndSync, the pool is made once and a new session starts before the
		// dialogs open.
		if (comparePool == null) {
			comparePool = new ConnectionPool(controller.getModel());
		}
		compareSource = source;
		compareSession = new CollectionTabAdapter(this, comparePool);
		showDialog(parent);
	}

	/** The toolbar under the menu bar: what it opens acts on the tree's selection or the active screen. */
	private void createToolBar(Composite parent) {
		org.eclipse.swt.widgets.ToolBar toolBar = new org.eclipse.swt.widgets.ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.TOP, true, false));
		// Each button's listener calls back into this window, which acts on the tree's selection
		// or the active screen at click time.
		addToolItem(toolBar, "Open", "Open the selected collection or view", new OpenSelectionListener(this));
		addToolItem(toolBar, "Open Page Size...", "Open the selected collection with a page size of your choice",
				new LoadSelectedListener(this));
		addToolItem(toolBar, "Aggregate", "Aggregation editor on the selected collection", new EditSelectionListener(this));
		addToolItem(toolBar, "Map-Reduce", "Map-reduce on the selected database or collection", new ToggleSelectionListener(this));
		new org.eclipse.swt.widgets.ToolItem(toolBar, SWT.SEPARATOR);
		addToolItem(toolBar, "Export", "Export the screen's results or the selected items", new RefreshSelectionListener2(this));
		// Schema analysis, as in the tree's menu, only in the Pro and Enterprise editions.
		if (EditionState.isPro() || EditionState.isEnterprise()) {
			addToolItem(toolBar, "Schema", "Analyze the selected collection's schema", new ExportSelectionListener(this));
		}
		new org.eclipse.swt.widgets.ToolItem(toolBar, SWT.SEPARATOR);
		addToolItem(toolBar, "Users", "Manage the selected database's users", new DeleteSelectionListener(this));
		addToolItem(toolBar, "Roles", "Manage the selected database's roles", new ClearSelectionListener(this));
	}

	private static void addToolItem(org.eclipse.swt.widgets.ToolBar toolBar, String text, String toolTip,
			org.eclipse.swt.events.SelectionListener listener) {
		// Push items with text and a tooltip; the listener receives the selection events.
		org.eclipse.swt.widgets.ToolItem item = new org.eclipse.swt.widgets.ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(toolTip);
		item.addSelectionListener(listener);
	}

	/** Toolbar "Open": opens the selected node as a double click does (a collection or view in a tab). */
	void openSelected(EditorTabManager tabs) {
		((TreeContextMenu) connectionTree).activateSelected();
	}

	/** Toolbar "Open Page Size...": opens the selected collection after asking how many documents a page holds. */
	void loadSelected(EditorTabManager tabs) {
		((TreeContextMenu) connectionTree).editSelectedCollection();
	}

	/** Toolbar "Aggregate": the aggregation editor on the selected collection or view. */
	void openSelectedAggregation(EditorTabManager tabs) {
		((TreeContextMenu) connectionTree).openSelectedAggregation();
	}

	/** Toolbar "Map-Reduce": the map-reduce editor on the selected database or collection. */
	void openSelectedMapReduce(EditorTabManager tabs) {
		((TreeContextMenu) connectionTree).openSelectedMapReduce();
	}
}
