/*
 * Drives the main window's connection tree against a fresh MongoDB stub for each test, seeded with
 * a shop database that holds items (one document and an index on name) and orders. Tests call
 * MainWindow actions directly. The dialogs those actions open block in their own loops, so answers
 * are queued in a deque before each action. A self-rescheduling 50 ms timer, answerDialogs, then
 * applies the answers in order as dialogs appear. Dialogs that look like errors get OK pressed and
 * their text kept in errors. waitFor pumps events until the tree or the server shows the change.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;

/**
 * The connection tree and what its menu changes, against the MongoDB stand-in: the main window
 * with a connection in its tree; the dialogs the actions open are answered as a user would.
 */
class ConnectionTreeTest {

	/**
	 * The default display is created once, shared by all tests and disposed after the last one.
	 */
	private static Display display;

	private static String originalHome;

	/**
	 * The stub is held as an AutoCloseable, so connect reads its port by reflection.
	 */
	private AutoCloseable stub;

	private DatabaseConnection connection;

	private MainWindow window;

	/** What to do with each dialog that opens next, in order. */
	private final Deque<Consumer<Shell>> answers = new ArrayDeque<>();

	/** Texts of the error dialogs seen. */
	private final List<String> errors = new ArrayList<>();

	@BeforeAll
	static void createDisplay() throws Exception {
		originalHome = System.getProperty("user.home");
		// For the whole class the home property points to a temporary directory, so anything
		// written under the home folder lands there; the original value is put back after all
		// tests.
		System.setProperty("user.home", Files.createTempDirectory("tree-test").toString());
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
		System.setProperty("user.home", originalHome);
	}

	@BeforeEach
	void connect() throws Exception {
		stub = stubs.mongo.MongoStub.start(0, null, null);
		int port = (int) stub.getClass().getMethod("getPort").invoke(stub);
		// Seeding goes through a separate driver client; the window connects on its own through
		// MongoDbConnector below.
		MongoDatabase shop = client(port).getDatabase("shop");
		shop.getCollection("items").insertOne(new Document("name", "pen").append("price", 2));
		shop.getCollection("items").createIndex(new Document("name", 1));
		shop.getCollection("orders").insertOne(new Document("item", "pen"));

		ConnectionInfo info = new ConnectionInfo();
		info.setName("stub");
		info.setServers(Arrays.asList(new ConnectOptions("127.0.0.1", port)));
		MongoDbConnector provider = new MongoDbConnector();
		connection = provider.connect(info, null, null);
		provider.isConnected(connection, false);

		window = new MainWindow(display);
		window.addConnection(connection);
		// Starts the dialog-answering loop, which reschedules itself until the main shell is
		// disposed.
		display.timerExec(50, this::answerDialogs);
	}

	private com.mongodb.MongoClient client(int port) {
		return new com.mongodb.MongoClient("127.0.0.1", port);
	}

	@AfterEach
	void close() throws Exception {
		// Disposing the main shell first stops answerDialogs from rescheduling; then the window's
		// client and the stub are closed.
		window.getShell().dispose();
		connection.getClient().close();
		stub.close();
	}

	/** Answers the dialogs that opened (each shell but the main one), as queued. */
	private void answerDialogs() {
		if (window.getShell().isDisposed()) {
			return;
		}
		for (Shell shell : display.getShells()) {
			// Each dialog is handled only once: the answered marker keeps the 50 ms scan from
			// acting again on a shell still open from an earlier pass.
			if (shell != window.getShell() && shell.isVisible() && shell.getData("answered") == null) {
				shell.setData("answered", true);
				// A shell titled Error is treated as an error dialog. So is any dialog that
				// appears when nothing is queued and has no Yes button. Its labels are recorded
				// and OK is pressed. A Yes dialog that opens with nothing queued is left open.
				if ("Error".equals(shell.getText()) || errorDialog(shell)) {
					errors.add(allText(shell));
					press(shell, "OK");
				} else if (!answers.isEmpty()) {
					answers.poll().accept(shell);
				}
			}
		}
		display.timerExec(50, this::answerDialogs);
	}

	private boolean errorDialog(Shell shell) {
		return answers.isEmpty() && findButton(shell, "Yes") == null;
	}

	private static String allText(Composite composite) {
		// Collects the text of every Label depth first, one per line; the rename test searches
		// this text for the server's message.
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren()) {
			if (child instanceof Label) {
				text.append(((Label) child).getText()).append('\n');
			} else if (child instanceof Composite) {
				text.append(allText((Composite) child));
			}
		}
		return text.toString();
	}

	private static Button findButton(Composite composite, String label) {
		for (Control child : composite.getChildren()) {
			// Mnemonic ampersands are stripped, so a button shown as "&Yes" matches "Yes"; the
			// first match in depth-first order wins.
			if (child instanceof Button && ((Button) child).getText().replace("&", "").equals(label)) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button button = findButton((Composite) child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	private static Text findText(Composite composite) {
		// Returns the first Text in depth-first order, which the answers here use as the dialog's
		// main field.
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text text = findText((Composite) child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	private static void press(Shell shell, String label) {
		Button button = findButton(shell, label);
		assertNotNull(button, label + " in " + shell.getText());
		// Fires the selection listeners directly, as a click would, without posting an OS event.
		button.notifyListeners(SWT.Selection, null);
	}

	/** Types the text into the dialog's first field and presses OK. */
	private void type(String text) {
		// The answer is queued rather than run now, because the dialog only opens inside the
		// action call that follows.
		answers.add(shell -> {
			findText(shell).setText(text);
			press(shell, "OK");
		});
	}

	private void press(String label) {
		answers.add(shell -> press(shell, label));
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// This check fails as soon as a pass finds the 10 second deadline gone. It sleeps 10 ms
		// only when no event was waiting.
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * Returns null once the connection has been removed from the tree, which the disconnect test
	 * waits for.
	 */
	private ConnectionNode root() {
		return window.connectionTree.findConnection(connection);
	}

	/** The database, read. */
	private DatabaseNode database(String name) {
		waitFor(() -> root().findDatabase(name) != null);
		DatabaseNode database = root().findDatabase(name);
		// A node not yet loaded is expanded in the viewer and asked to load, then waited on until
		// its children are read. A node that is already loaded is returned as it is.
		if (!database.isLoaded()) {
			window.connectionTree.getViewer().setExpandedState(database, true);
			database.expanded();
			waitFor(database::isLoaded);
		}
		return database;
	}

	private static List<String> names(List<? extends ConnectionTreeItem> nodes) {
		return nodes.stream().map(ConnectionTreeItem::getName).collect(Collectors.toList());
	}

	private void select(ConnectionTreeItem... nodes) {
		// The MainWindow actions below take no target and work on this viewer selection.
		window.connectionTree.getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(nodes));
	}

	private MongoDatabase shop() {
		return connection.getClient().getDatabase("shop");
	}

	@Test
	void treeShowsDatabasesCollectionsAndIndexes() {
		DatabaseNode shop = database("shop");
		assertEquals(Arrays.asList("items", "orders"), names(shop.getCollectionsFolder().getChildren()));
		assertEquals("Collections (2)", shop.getCollectionsFolder().getLabel());

		CollectionNode items = shop.getCollection("items");
		window.connectionTree.getViewer().expandToLevel(items, 1);
		items.expanded();
		waitFor(items::isIndexesLoaded);
		assertEquals(Arrays.asList("_id_", "name_1"), names(items.getIndexes()));
		assertTrue(items.getIndexes().get(0).isSpecialIndex());

		// Refresh Selected Item reads a collection made meanwhile.
		shop().createCollection("users");
		connection.refreshDatabase("shop");
		waitFor(() -> shop.getCollection("users") != null);
		assertEquals(items, shop.getCollection("items"), "kept nodes stay");
	}

	@Test
	void collectionIsAddedRenamedClearedAndDropped() {
		DatabaseNode shop = database("shop");
		select(shop);
		type("users");
		window.createCollection();
		waitFor(() -> shop.getCollection("users") != null);

		select(shop.getCollection("items"));
		type("orders");
		window.renameCollection();
		waitFor(() -> !errors.isEmpty());
		assertTrue(errors.get(0).contains("target namespace exists"), errors.get(0));

		select(shop.getCollection("items"));
		type("goods");
		window.renameCollection();
		waitFor(() -> shop.getCollection("goods") != null);
		assertNull(shop.getCollection("items"));

		select(shop.getCollection("goods"));
		press("Yes");
		window.clearSelectedCollections();
		waitFor(() -> shop().getCollection("goods").countDocuments() == 0);

		select(shop.getCollection("goods"), shop.getCollection("orders"));
		press("Yes");
		window.dropSelectedCollections();
		waitFor(() -> shop.getCollection("orders") == null);
		assertEquals(Arrays.asList("users"), names(shop.getCollectionsFolder().getChildren()));
	}

	@Test
	void indexIsAddedAndDropped() {
		DatabaseNode shop = database("shop");
		CollectionNode items = shop.getCollection("items");
		select(items);
		answers.add(shell -> {
			findText(shell).setText("price_unique");
			// The keys field is the second Text among the siblings of the name field.
			Text keys = (Text) Arrays.stream(((Composite) findText(shell).getParent()).getChildren())
					.filter(c -> c instanceof Text).skip(1).findFirst().get();
			keys.setText("{ \"price\": -1 }");
			findButton(shell, "Unique").setSelection(true);
			press(shell, "Add");
		});
		window.addIndex();
		// Once the node appears, the server's own description of the index is checked for its key
		// and unique flag.
		waitFor(() -> items.findIndex("price_unique") != null);
		Document index = MainWindow.findIndex(connection, "shop", "items", "price_unique");
		assertEquals(new Document("price", -1), index.get("key"));
		assertEquals(true, index.get("unique"));

		// Dropping both selected indexes leaves only _id_.
		select(items.findIndex("price_unique"), items.findIndex("name_1"));
		press("Yes");
		window.dropSelectedIndex();
		waitFor(() -> items.findIndex("name_1") == null);
		assertEquals(Arrays.asList("_id_"), names(items.getIndexes()));
	}

	@Test
	void indexKeysMustBeGiven() {
		assertEquals("a_1_b_-1", IndexDialog.toIndex(" ", "{a: 1, b: -1}", false, false, "").getString("name"));
		assertThrows(IllegalArgumentException.class, () -> IndexDialog.toIndex("", "{ \"\": 1 }", false, false, ""));
		assertThrows(IllegalArgumentException.class, () -> IndexDialog.toIndex("x", "{a: 1}", false, false, "soon"));
	}

	@Test
	void validatorIsSetWithCollMod() {
		DatabaseNode shop = database("shop");
		select(shop.getCollection("items"));
		type("{ \"price\": { \"$gt\": 0 } }");
		window.addValidator();
		waitFor(() -> {
			Document info = shop().listCollections().filter(new Document("name", "items")).first();
			return ((Document) info.get("options")).containsKey("validator");
		});
	}

	@Test
	void copiedCollectionsArePastedIntoAnotherDatabase() {
		DatabaseNode shop = database("shop");
		connection.getClient().getDatabase("archive").createCollection("old");
		connection.refreshDatabase("archive");
		window.connectionTree.findConnection(connection).refresh();
		DatabaseNode archive = database("archive");
		Document validator = new Document("price", new Document("$gt", 0));
		// A validator is set on items so the copy's options can be checked against it.
		shop().runCommand(new Document("collMod", "items").append("validator", validator));

		// One queued OK answers the paste dialog each time it opens.
		press("OK");
		window.pasteItems(Arrays.asList(shop.getCollection("items")), null, archive);
		waitFor(() -> archive.getCollection("items") != null);
		MongoDatabase copy = connection.getClient().getDatabase("archive");
		assertEquals("pen", copy.getCollection("items").find().first().getString("name"));
		assertNotNull(MainWindow.findIndex(connection, "archive", "items", "name_1"));
		// The copy is created with the source's options, its validator among them.
		assertEquals(validator, ((Document) copy.listCollections().filter(new Document("name", "items")).first().get("options")).get("validator"));

		// Into its own database the copy takes a new name.
		press("OK");
		window.pasteItems(Arrays.asList(shop.getCollection("items")), null, shop);
		// items_copy receives the single document of items.
		waitFor(() -> shop.getCollection("items_copy") != null);
		assertEquals(1, shop().getCollection("items_copy").countDocuments());
	}

	@Test
	void storedFunctionsKeepTheirNamesWhenADatabaseIsPastedWithoutIds() {
		// The stored function's _id is the string add, and the check below expects it to stay so
		// even though the paste drops the other documents' ids.
		shop().getCollection("system.js").insertOne(new Document("_id", "add").append("value", new org.bson.types.Code("function (a, b) { return a + b; }")));
		DatabaseNode shop = database("shop");
		connection.getClient().getDatabase("archive").createCollection("old");
		root().refresh();
		DatabaseNode archive = database("archive");

		// The paste dialog's box for keeping source ids is cleared before OK.
		answers.add(shell -> {
			findButton(shell, "Retain original source document _id").setSelection(false);
			press(shell, "OK");
		});
		window.pasteDatabase(shop, archive);
		MongoDatabase copy = connection.getClient().getDatabase("archive");
		waitFor(() -> copy.getCollection("system.js").countDocuments() == 1);
		// retainIdByDefault is static, so it is set to true here for the tests that run after this
		// one.
		ResultsView.retainIdByDefault = true;
		assertEquals("add", copy.getCollection("system.js").find().first().get("_id"));
		// With ids not kept, the copied items document gets a new _id.
		assertFalse(shop().getCollection("items").find().first().get("_id").equals(copy.getCollection("items").find().first().get("_id")));
	}

	@Test
	void bucketIsAddedListedAndDropped() throws Exception {
		DatabaseNode shop = database("shop");
		select(shop);
		type("pics");
		window.addBucket();
		waitFor(() -> !shop.getBucketsFolder().getChildren().isEmpty());
		assertEquals("pics", shop.getBucketsFolder().getChildren().get(0).getName());
		// Adding bucket pics creates pics.files, which the tree marks as GridFS.
		assertTrue(shop.getCollection("pics.files").isGridFs());

		GridFSBuckets.create(shop(), "pics").uploadFromStream("hello.txt", new ByteArrayInputStream("hi".getBytes()));
		// The tab opened on the bucket lists the file uploaded through the driver; download writes
		// that file into a temporary directory and returns it.
		GridFsTab tab = GridFsTab.open(window, connection, "shop", "pics");
		waitFor(() -> tab.getFiles().size() == 1);
		File saved = tab.download(tab.getFiles().get(0), Files.createTempDirectory("gridfs").toFile());
		assertEquals("hi", new String(Files.readAllBytes(saved.toPath())));

		// Pasted into its own database, the bucket's copy is a bucket whose chunks still find their files.
		press("Yes");
		window.pasteItems(Arrays.asList(shop.getCollection("pics.files"), shop.getCollection("pics.chunks")), null, shop);
		waitFor(() -> shop.getBucketsFolder().getChildren().size() == 2);
		java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
		GridFSBuckets.create(shop(), "pics_copy").downloadToStream("hello.txt", copy);
		assertEquals("hi", copy.toString());

		// After the paste, the first bucket in the folder is dropped; pics.files disappearing
		// shows that it was pics.
		select(shop.getBucketsFolder().getChildren().get(0));
		press("Yes");
		window.dropSelectedBuckets();
		waitFor(() -> shop.getBucketsFolder().getChildren().size() == 1);
		assertNull(shop.getCollection("pics.files"));
	}

	@Test
	void statisticsPagesShowTheServersValues() {
		DatabaseNode shop = database("shop");
		select(shop);
		window.openDatabaseStats();
		DatabaseStatsPage databasePage = page(DatabaseStatsPage.class);
		waitFor(() -> databasePage.getDocumentList() != null);
		Document2 stats = databasePage.getDocumentList().getDocuments().get(0);
		assertEquals(2, ((Number) stats.getField("collections").getValue()).intValue());

		select(shop.getCollection("items"));
		window.openCollectionStats();
		CollectionStatsPage collectionPage = page(CollectionStatsPage.class);
		waitFor(() -> collectionPage.getDocumentList() != null);
		stats = collectionPage.getDocumentList().getDocuments().get(0);
		assertEquals(1, ((Number) stats.getField("count").getValue()).intValue());
		assertEquals("shop.items", stats.getField("ns").getValue());

		select(root());
		window.openServerInfo();
		ServerBuildInfoPage buildPage = page(ServerBuildInfoPage.class);
		waitFor(() -> buildPage.getDocumentList() != null);
		assertEquals("5.0.0", buildPage.getDocumentList().getDocuments().get(0).getField("version").getValue());
	}

	/**
	 * Searches the open screen tabs for a control of the given class and fails the test when there
	 * is none.
	 */
	private <P> P page(Class<P> type) {
		for (ClosableTabItem tab : window.screenTabs.getAllTabs()) {
			if (type.isInstance(tab.getControl())) {
				return type.cast(tab.getControl());
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	void databaseIsAddedAndDropped() {
		waitFor(() -> root().findDatabase("shop") != null);
		select(root());
		type("sales");
		type("q1");
		window.addDatabase();
		waitFor(() -> root().findDatabase("sales") != null);

		select(root().findDatabase("sales"));
		press("Yes");
		window.deleteSelectedDatabases();
		waitFor(() -> root().findDatabase("sales") == null);
		// The server's own database list no longer contains sales.
		assertFalse(connection.getClient().listDatabaseNames().into(new ArrayList<>()).contains("sales"));
	}

	@Test
	void indexIsModifiedAndItsPropertiesShown() {
		CollectionNode items = database("shop").getCollection("items");
		items.expanded();
		waitFor(items::isIndexesLoaded);
		answers.add(shell -> {
			findText(shell).setText("name_desc");
			Text keys = (Text) Arrays.stream(((Composite) findText(shell).getParent()).getChildren())
					.filter(c -> c instanceof Text).skip(1).findFirst().get();
			keys.setText("{ \"name\": -1 }");
			press(shell, "Modify");
		});
		window.modifyIndex(items.findIndex("name_1"));
		waitFor(() -> items.findIndex("name_desc") != null);
		assertNull(MainWindow.findIndex(connection, "shop", "items", "name_1"));
		assertEquals(new Document("name", -1), MainWindow.findIndex(connection, "shop", "items", "name_desc").get("key"));

		window.showIndexProperties(items.findIndex("name_desc"));
		IndexPropertiesPage properties = page(IndexPropertiesPage.class);
		waitFor(() -> properties.getDocumentList() != null);
		assertEquals("name_desc", properties.getDocumentList().getDocuments().get(0).getField("name").getValue());
	}

	/** Each selection reads the database again; its menu stays usable unless the first read runs. */
	@Test
	void onlyTheFirstReadOfADatabaseDisablesItsMenu() {
		// shop was already read by database, so its refresh leaves the menu idle with Drop
		// enabled. archive is new and unread, so its refresh marks the menu busy until loading
		// ends.
		DatabaseNode shop = database("shop");
		TreeContextMenu tree = (TreeContextMenu) window.connectionTree;
		select(shop);
		shop.refresh();
		assertFalse(tree.getDatabaseMenuState().busy);
		assertTrue(tree.getDatabaseMenuState().drop);

		connection.getClient().getDatabase("archive").createCollection("old");
		root().refresh();
		waitFor(() -> root().findDatabase("archive") != null);
		DatabaseNode archive = root().findDatabase("archive");
		select(archive);
		archive.refresh();
		assertTrue(tree.getDatabaseMenuState().busy);
		waitFor(archive::isLoaded);
		assertFalse(tree.getDatabaseMenuState().busy);
	}

	private static org.eclipse.swt.widgets.MenuItem item(org.eclipse.swt.widgets.Menu menu, String text) {
		// Items are matched by prefix, so an item whose text goes on past the given words still
		// matches.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith(text)).findFirst()
				.orElseThrow(() -> new AssertionError("no " + text));
	}

	@Test
	void colourIsChosenAndTheConnectionDisconnectedFromTheMenu() {
		ServiceManager services = new ServiceManager();
		services.setMainWindow(window);
		services.start();
		TreeContextMenu tree = (TreeContextMenu) window.connectionTree;
		select(root());
		tree.fillMenu();
		org.eclipse.swt.widgets.Menu colours = item(tree.menu, "Choose Color").getMenu();
		item(colours, "Green").notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertNotNull(root().getColor());
		assertEquals(root().getColor(), root().findDatabase("shop").getColor(), "the databases take the connection's colour");

		tree.fillMenu();
		item(tree.menu, "Disconnect").notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		waitFor(() -> root() == null);
	}

	@Test
	void disposeClosesTheConnectionsStillOpen() {
		// Disposing the services closes a connection that is still open.
		ServiceManager services = new ServiceManager();
		services.setMainWindow(window);
		services.start();
		services.dispose();
		assertFalse(connection.isConnected());
	}
}
