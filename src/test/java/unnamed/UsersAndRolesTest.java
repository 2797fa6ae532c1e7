/*
 * Each test starts a MongoStub that requires an admin login, opens an authenticated legacy client
 * and a Shell on it, and closes all three afterwards, so no user or role carries into the next
 * test. RoleManager calls answer through a success callback and a failure callback; call turns
 * these into a return value. The users browser, roles tab and chooser fill their tables in the
 * background, so tests wait on their status labels and on row counts after each refresh.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

/** The users and roles tabs of a database against the MongoDB stand-in, logged in as its admin. */
class UsersAndRolesTest {

	/**
	 * The Display is shared by all tests and outlives the per-test Shell.
	 */
	private static Display display;
	private MongoStub mongo;
	private com.mongodb.MongoClient client;
	private DatabaseConnection connection;
	private Shell shell;

	@BeforeAll
	static void createDisplay() {
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void connect() throws Exception {
		// The stub demands this user and password, and the credential below authenticates them
		// against the admin database.
		mongo = MongoStub.start(0, "admin", "secret");
		client = new com.mongodb.MongoClient(new com.mongodb.ServerAddress("127.0.0.1", mongo.getPort()),
				com.mongodb.MongoCredential.createCredential("admin", "admin", "secret".toCharArray()),
				com.mongodb.MongoClientOptions.builder().build());
		connection = new DatabaseConnection(null, client, null);
		shell = new Shell(display);
	}

	@AfterEach
	void close() {
		shell.dispose();
		client.close();
		mongo.close();
	}

	/**
	 * Builds the login data the connection dialog would pass to ConnectionManager, with NORMAL
	 * authentication against the given database.
	 */
	private ConnectionInfo login(String user, String database, String password) {
		ConnectionInfo info = new ConnectionInfo();
		info.setName("test");
		info.setServer(new ConnectOptions("127.0.0.1", mongo.getPort()));
		info.setAuthenticationMode(AuthMechanism.NORMAL);
		info.setUserName(user);
		info.setAuthDatabase(database);
		info.setPassword(password.toCharArray(), false);
		return info;
	}

	/**
	 * Unlike the wait in StoredFunctionsTest, this one fails with "timed out" after 10 seconds
	 * instead of returning quietly.
	 */
	private static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Runs a RoleManager job and waits for its answer: null after success, else the errors. */
	private static List<String> call(java.util.function.BiConsumer<java.util.function.Consumer, java.util.function.BiConsumer> job) {
		// Success stores the literal "ok" and failure stores the error list. A failure that passes
		// null errors leaves done empty, and the wait then times out.
		AtomicReference<Object> done = new AtomicReference<>();
		job.accept(items -> done.set("ok"), (items, errors) -> done.set(errors));
		await(() -> done.get() != null);
		// The comparison is by reference, which matches only the "ok" instance stored above, never
		// an error list.
		return done.get() == "ok" ? null : (List<String>) done.get();
	}

	/**
	 * Each row is the first column's text, plus "@" and the second column when the table has more
	 * than one, for example read@shop.
	 */
	private static List<String> rows(org.eclipse.swt.widgets.Table table) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getText(0) + (table.getColumnCount() > 1 ? "@" + item.getText(1) : ""));
		}
		return rows;
	}

	/**
	 * An empty status label is taken as the sign that the browser has finished loading.
	 */
	private FunctionBrowser openUsers(String database) {
		FunctionBrowser users = new FunctionBrowser(shell, connection, database);
		await(() -> users.statusLabel.getText().isEmpty());
		return users;
	}

	@Test
	void aUserAddedWithPasswordAndRolesIsListedAndLogsIn() throws Exception {
		FunctionBrowser users = openUsers("shop");
		// A database no user was added to shows an empty user table.
		assertEquals(0, users.userViewer.getTable().getItemCount());

		// The two roles are on different databases; the roles table shows them as read@shop and
		// clusterMonitor@admin.
		assertEquals(null, call((done, failed) -> users.roleManager.createUser(connection, "shop", "ann", "pw1",
				Arrays.asList(new RoleInfo("read", "shop"), new RoleInfo("clusterMonitor", "admin")), done, failed)));
		users.refresh();
		await(() -> users.userViewer.getTable().getItemCount() == 1);
		assertEquals(Arrays.asList("ann"), rows(users.userViewer.getTable()));
		assertEquals(Arrays.asList("read@shop", "clusterMonitor@admin"), rows(users.table));

		// The connection dialog's way in: MongoDbConnector with the user's login.
		ConnectionManager manager = new ConnectionManager(new MongoDbConnector());
		// The new user must be able to log in through MongoDbConnector with shop as its
		// authentication database.
		DatabaseConnection ann = manager.connectDirect(login("ann", "shop", "pw1"));
		assertTrue(ann.isConnected());
		manager.disconnect(ann);
	}

	@Test
	void rolesAreGrantedRevokedAndTheUserDropped() {
		assertEquals(null, call((done, failed) -> new RoleManager().createUser(connection, "shop", "bob", "pw",
				Arrays.asList(new RoleInfo("read", "shop")), done, failed)));
		FunctionBrowser users = openUsers("shop");
		assertEquals(null, call((done, failed) -> users.roleManager.grantRoles(connection, "shop", "bob",
				Arrays.asList(new RoleInfo("readWrite", "shop"), new RoleInfo("dbAdmin", "shop")), done, failed)));
		users.refresh();
		// read, plus the granted readWrite and dbAdmin, makes 3 roles.
		await(() -> users.table.getItemCount() == 3);

		// Delete in the roles table revokes the selected roles.
		users.table.setSelection(new int[] { 0, 2 });
		// Rows 0 and 2 are read and dbAdmin, so once both are revoked only readWrite@shop remains.
		users.revokeSelectedRoles();
		await(() -> users.table.getItemCount() == 1);
		assertEquals(Arrays.asList("readWrite@shop"), rows(users.table));

		assertEquals(null, call((done, failed) -> users.roleManager.dropUsers(connection, "shop", Arrays.asList("bob"), done, failed)));
		users.refresh();
		await(() -> users.userViewer.getTable().getItemCount() == 0);
	}

	@Test
	void anExistingNameIsReported() {
		RoleManager roles = new RoleManager();
		assertEquals(null, call((done, failed) -> roles.createUser(connection, "shop", "cy", "pw", new ArrayList<>(), done, failed)));
		List<String> errors = call((done, failed) -> roles.createUser(connection, "shop", "cy", "other", new ArrayList<>(), done, failed));
		// A duplicate user is reported as User "name@database" already exists.
		assertEquals(Arrays.asList("User \"cy@shop\" already exists"), errors);

		RoleInfo role = new RoleInfo("reader", "shop");
		assertEquals(null, call((done, failed) -> roles.createRole(connection, role, done, failed)));
		errors = call((done, failed) -> roles.createRole(connection, role, done, failed));
		assertTrue(errors.get(0).contains("already exists"), errors.toString());
	}

	@Test
	void customRolesAreCreatedUpdatedAndDroppedBesideTheBuiltInOnes() {
		RolesTab tab = new RolesTab(shell, connection, "shop");
		await(() -> tab.statusLabel.getText().isEmpty());
		List<String> builtin = rows(tab.viewer.getTable());
		// The tab also lists built-in roles, so custom roles are counted on top of that number.
		assertTrue(builtin.containsAll(Arrays.asList("read@shop", "readWrite@shop", "dbOwner@shop")), builtin.toString());

		RoleInfo role = new RoleInfo("orders", "shop");
		// The privilege allows find on shop.orders, and the role inherits read@shop.
		role.getPrivileges().add(new BasicDBObject("resource", new BasicDBObject("db", "shop").append("collection", "orders"))
				.append("actions", Arrays.asList("find")));
		role.getRoles().add(new RoleInfo("read", "shop"));
		assertEquals(null, call((done, failed) -> tab.roleManager.createRole(connection, role, done, failed)));
		tab.refresh();
		// The custom role adds exactly one row to the built-in ones.
		await(() -> tab.viewer.getTable().getItemCount() == builtin.size() + 1);
		RoleInfo created = tab.info.findRole("orders", "shop");
		assertFalse(created.isBuiltin());
		assertEquals(Arrays.asList(new RoleInfo("read", "shop")), created.getRoles());

		// The update replaces both parts: the inherited roles are cleared and insert joins find.
		role.getRoles().clear();
		((DBObject) role.getPrivileges().get(0)).put("actions", Arrays.asList("find", "insert"));
		assertEquals(null, call((done, failed) -> tab.roleManager.updateRole(connection, role, done, failed)));
		tab.refresh();
		// Waits on reference identity until refresh has swapped in a new RoleInfo, because the old
		// object keeps the old values.
		await(() -> tab.info.findRole("orders", "shop") != created);
		assertEquals(0, tab.info.findRole("orders", "shop").getRoles().size());
		assertEquals(Arrays.asList("find", "insert"), tab.info.findRole("orders", "shop").getPrivileges().get(0).get("actions"));

		AtomicReference<Object> dropped = new AtomicReference<>();
		// Success hands over the list of dropped roles; on failure the third callback argument is
		// stored instead, so the equality check below fails.
		tab.roleManager.dropRoles(connection, Arrays.asList(role), dropped::set, (d, r, e) -> dropped.set(e));
		await(() -> dropped.get() != null);
		assertEquals(Arrays.asList(role), dropped.get());
		tab.refresh();
		await(() -> tab.viewer.getTable().getItemCount() == builtin.size());
	}

	@Test
	void theRoleChooserListsTheRolesOfTheChosenDatabase() {
		// The names are set by hand; the chooser offers shop but not the system database admin.
		connection.setDatabaseNames(Arrays.asList("admin", "shop"));
		RoleChooserDialog chooser = new RoleChooserDialog(shell, new RoleManager(), connection, "shop");
		// Without blocking, open returns at once and the test can keep driving the dialog.
		chooser.setBlockOnOpen(false);
		chooser.open();
		await(() -> chooser.roleTable.getItemCount() > 0);
		// System databases are not offered.
		assertEquals(Arrays.asList("shop"), Arrays.asList(chooser.databaseCombo.getItems()));
		List<String> names = new ArrayList<>();
		for (TableItem item : chooser.roleTable.getItems()) {
			names.add(item.getText());
		}
		assertTrue(names.containsAll(Arrays.asList("read", "readWrite", "dbOwner")), names.toString());
		// Selecting read and pressing OK should give exactly read on the chosen database, shop.
		chooser.roleTable.setSelection(names.indexOf("read"));
		chooser.okPressed();
		assertEquals(Arrays.asList(new RoleInfo("read", "shop")), chooser.getSelectedRoles());
	}
}
