/*
 * Starts a MongoStub server and runs a slow inline mapReduce on a background thread so that one
 * operation stays in progress. It then checks that operation three ways: raw currentOp commands
 * built from CurrentOpFilter, the operations panel of a status screen driven through the SWT event
 * loop, and the connection's operation killer with and without kill rights. The helpers all poll
 * against a deadline: await re-queries the server, pumpUntil dispatches UI events, and kill
 * dispatches events until the killer's callback answers. Each test ends its jobs and joins their
 * threads before the server closes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

/**
 * The current operations of the MongoDB stand-in as the screen asks for them (CurrentOpFilter), and
 * killing one through the connection's operation killer, against a slow mapReduce.
 */
class CurrentOperationsTest {

	/**
	 * Created once before all tests and disposed after them; every helper that dispatches events
	 * uses it, so all UI work stays on the thread that created it.
	 */
	private static Display display;

	@BeforeAll
	static void createDisplay() {
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	/** A mapReduce whose map function runs for a minute, in its own thread. */
	private static Thread startSlowJob(MongoClient client, AtomicReference<Object> reply) {
		// Inserts one document so the map function has something to run on; with an empty
		// collection the map would never be called and the job would not stay in progress.
		client.getDB("shop").getCollection("orders").insert(new BasicDBObject("a", 1));
		// The command's reply, including the error reply after a kill, is stored in reply so a
		// test can read its codeName once the thread ends.
		Thread job = new Thread(() -> reply.set(client.getDB("shop").command(new BasicDBObject("mapReduce", "orders")
				.append("map", "function () { var end = Date.now() + 60000; while (Date.now() < end) {} emit(1, 1); }")
				.append("reduce", "function (k, v) { return 1; }").append("out", new BasicDBObject("inline", 1)))));
		job.start();
		return job;
	}

	/**
	 * Copies the filter's map into the currentOp command and unpacks the inprog array of the
	 * reply; an empty filter map leaves the bare currentOp command.
	 */
	private static List<DBObject> currentOps(MongoClient client, CurrentOpFilter filter) {
		BasicDBObject command = new BasicDBObject("currentOp", 1);
		command.putAll(filter.toMap());
		List<DBObject> ops = new ArrayList<>();
		for (Object op : (List<?>) client.getDB("admin").command(command).get("inprog")) {
			ops.add((DBObject) op);
		}
		return ops;
	}

	/**
	 * Re-queries every 100 ms until exactly count operations match, and fails the test after 10
	 * seconds; it returns the last list, whose size equals count.
	 */
	private static List<DBObject> await(MongoClient client, CurrentOpFilter filter, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		List<DBObject> ops;
		while ((ops = currentOps(client, filter)).size() != count) {
			assertTrue(System.currentTimeMillis() < end, "timed out: " + ops);
			Thread.sleep(100);
		}
		return ops;
	}

	/**
	 * Converts the raw operation into a tree named op and hands it to the killer, whose boolean
	 * result must be true. The callback stores an empty string on success or the error text on
	 * failure. The loop keeps dispatching events so that work posted to the UI thread can run; it
	 * returns null if no answer comes within 10 seconds.
	 */
	private static String kill(DatabaseConnection connection, DBObject op) {
		AtomicReference<String> answer = new AtomicReference<>();
		assertTrue(connection.getOperationKiller().killOperation(connection, "shop", BsonConverter.toTree(op, "op"),
				error -> answer.set(error == null ? "" : error)));
		long end = System.currentTimeMillis() + 10000;
		while (answer.get() == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return answer.get();
	}

	/** Runs the event loop until the condition holds. */
	private static void pumpUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// Wakes up to check again: the condition may change off the UI thread.
				display.timerExec(100, () -> {});
				display.sleep();
			}
		}
	}

	/**
	 * Returns an empty list while the panel has no document list yet, so polling conditions can
	 * run before the first load finishes.
	 */
	private static List<String> shownOperations(CurrentOperationsPanel panel) {
		List<String> names = new ArrayList<>();
		if (panel.getDocumentList() != null) {
			for (Document2 document : panel.getDocumentList().getDocuments()) {
				names.add(document.getName());
			}
		}
		return names;
	}

	/**
	 * Depth-first search of the widget tree for the first Button whose text equals label exactly;
	 * returns null when there is none.
	 */
	private static org.eclipse.swt.widgets.Button findButton(org.eclipse.swt.widgets.Composite composite, String label) {
		for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Button && label.equals(((org.eclipse.swt.widgets.Button) child).getText())) {
				return (org.eclipse.swt.widgets.Button) child;
			}
			if (child instanceof org.eclipse.swt.widgets.Composite) {
				org.eclipse.swt.widgets.Button button = findButton((org.eclipse.swt.widgets.Composite) child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** Presses OK in the next dialog that opens. */
	private static void confirmNextDialog(org.eclipse.swt.widgets.Shell main) {
		// Every 100 ms on the UI thread, looks for a visible shell other than main that has a
		// default button and fires Selection on that button. If no such shell is open yet, it
		// schedules itself again, so it must be called before the action that opens the dialog.
		display.timerExec(100, () -> {
			for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
				if (shell != main && shell.isVisible() && shell.getDefaultButton() != null) {
					shell.getDefaultButton().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					return;
				}
			}
			confirmNextDialog(main);
		});
	}

	@Test
	void theScreenListsFiltersAndKillsAnOperation() throws Exception {
		// user.home points at a fresh temporary directory while the window runs and is restored in
		// the finally block.
		String home = System.getProperty("user.home");
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("ops-test").toString());
		// The port is read back with getPort for both the test client and the ConnectionInfo the
		// screen connects with.
		try (MongoStub mongo = MongoStub.start(0, null, null); MongoClient client = new MongoClient("127.0.0.1", mongo.getPort())) {
			AtomicReference<Object> reply = new AtomicReference<>();
			Thread job = startSlowJob(client, reply);
			ConnectionInfo info = new ConnectionInfo();
			info.setName("stub");
			info.setServers(Arrays.asList(new ConnectOptions("127.0.0.1", mongo.getPort())));
			MongoDbConnector provider = new MongoDbConnector();
			DatabaseConnection connection = provider.connect(info, null, null);
			provider.isConnected(connection, false);
			MainWindow window = new MainWindow(display);
			ServiceManager services = new ServiceManager();
			services.setMainWindow(window);
			services.start();
			try {
				// The status screen for database shop loads its operations asynchronously, so the
				// test waits until the panel is no longer busy and lists exactly the one
				// mapReduce.
				window.openStatusScreen(window.screenTabs, connection, "shop", null);
				CurrentOperationsPanel panel = window.findOperationsPanel(window.screenTabs);
				pumpUntil(() -> !panel.busy && shownOperations(panel).size() == 1);
				Document2 operation = panel.getDocumentList().getDocuments().get(0);
				// The shown name begins with the position in parentheses followed by the opid
				// field.
				assertTrue(operation.getName().startsWith("(1) {opid : "), operation.getName());
				assertEquals("shop.orders", operation.findField("ns").getValue());

				// Only inserts: the mapReduce is no insert.
				panel.insertTypeItem.setSelection(true);
				// setSelection alone fires no Selection event in SWT, so the event is sent by hand
				// to make the panel reload with the insert filter.
				panel.insertTypeItem.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				pumpUntil(() -> !panel.busy && shownOperations(panel).isEmpty());
				panel.insertTypeItem.setSelection(false);
				panel.insertTypeItem.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				pumpUntil(() -> !panel.busy && shownOperations(panel).size() == 1);

				// Selecting the row through the controller is what makes canKillOperation true.
				panel.controller.selectNode(panel.getDocumentList().getDocuments().get(0));
				assertTrue(panel.canKillOperation());
				confirmNextDialog(window.getShell());
				panel.killSelectedOperation();
				// Waits until the mapReduce thread has its reply, the panel has finished reloading
				// and the list is empty, in any order.
				pumpUntil(() -> reply.get() != null && !panel.busy && shownOperations(panel).isEmpty());
				assertEquals("Interrupted", ((DBObject) reply.get()).get("codeName"));
				job.join(10000);

				// Auto refresh: a job started now shows up without a refresh.
				int period = AppProperties.INSTANCE.getTaskMonitorAutoRefreshPeriod();
				// The one-second period is in effect only while the button's Selection event is
				// handled, and the saved value is restored right after.
				AppProperties.INSTANCE.setTaskMonitorAutoRefreshPeriod(1000);
				org.eclipse.swt.widgets.Button autoRefresh = findButton(panel, "Auto Refresh");
				autoRefresh.setSelection(true);
				autoRefresh.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				AppProperties.INSTANCE.setTaskMonitorAutoRefreshPeriod(period);
				// Started after auto refresh is on, with no manual refresh afterwards, so only the
				// refresh timer can make it appear.
				Thread second = startSlowJob(client, new AtomicReference<>());
				pumpUntil(() -> shownOperations(panel).size() == 1);
				autoRefresh.setSelection(false);
				autoRefresh.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				// Ends the second job directly with killOp on the opid the panel shows, so join
				// returns soon.
				client.getDB("admin").command(new BasicDBObject("killOp", 1)
						.append("op", panel.getDocumentList().getDocuments().get(0).findField("opid").getValue()));
				second.join(10000);
			} finally {
				window.getShell().dispose();
				connection.getClient().close();
				System.setProperty("user.home", home);
			}
		}
	}

	@Test
	void operationsInProgressAreListedByDatabaseTypeAndTime() throws Exception {
		try (MongoStub mongo = MongoStub.start(0, null, null); MongoClient client = new MongoClient("127.0.0.1", mongo.getPort())) {
			Thread job = startSlowJob(client, new AtomicReference<>());
			// Each check uses a new CurrentOpFilter, so conditions from one query don't carry over
			// to the next.
			CurrentOpFilter shop = new CurrentOpFilter();
			shop.setDb("shop");
			DBObject op = await(client, shop, 1).get(0);
			assertEquals("shop.orders", op.get("ns"));
			// A mapReduce is listed with op set to query.
			assertEquals("query", op.get("op"));

			CurrentOpFilter other = new CurrentOpFilter();
			other.setDb("other");
			// These run once without polling because the job is already known to be listed.
			assertEquals(0, currentOps(client, other).size());
			CurrentOpFilter inserts = new CurrentOpFilter();
			inserts.addInsert();
			assertEquals(0, currentOps(client, inserts).size());
			CurrentOpFilter slow = new CurrentOpFilter();
			slow.setCollection("orders");
			slow.addQuery();
			// Combines collection, query type and a running time above one second; await polls
			// because the job may have run for less than a second when this check starts.
			slow.setSecsRunningAbove(1);
			await(client, slow, 1);

			// System ops: everything, idle connections too.
			CurrentOpFilter all = new CurrentOpFilter();
			all.setAll(true);
			// More than two entries means the listing holds more than the single job.
			assertTrue(currentOps(client, all).size() > 2);

			// Kills the job by its opid so the thread's join returns.
			client.getDB("admin").command(new BasicDBObject("killOp", 1).append("op", op.get("opid")));
			job.join(10000);
		}
	}

	@Test
	void aKilledOperationIsGoneAndAFailedKillIsReported() throws Exception {
		// This server requires authentication, and the admin client logs in with the user and
		// password the server was started with.
		try (MongoStub mongo = MongoStub.start(0, "admin", "secret");
				MongoClient admin = new MongoClient(new ServerAddress("127.0.0.1", mongo.getPort()),
						MongoCredential.createCredential("admin", "admin", "secret".toCharArray()), MongoClientOptions.builder().build())) {
			// watcher gets only the clusterMonitor role, which may list operations but lacks the
			// killOp privilege.
			admin.getDB("admin").command(new BasicDBObject("createUser", "watcher").append("pwd", "pw")
					.append("roles", Arrays.asList(new BasicDBObject("role", "clusterMonitor").append("db", "admin"))));
			AtomicReference<Object> reply = new AtomicReference<>();
			Thread job = startSlowJob(admin, reply);
			CurrentOpFilter filter = new CurrentOpFilter();
			filter.setDb("shop");
			DBObject op = await(admin, filter, 1).get(0);

			// A user who may watch but not kill gets the server's refusal.
			try (MongoClient watcher = new MongoClient(new ServerAddress("127.0.0.1", mongo.getPort()),
					MongoCredential.createCredential("watcher", "admin", "pw".toCharArray()), MongoClientOptions.builder().build())) {
				// A DatabaseConnection around the watcher client with no connection info; kill
				// returns the server's error text.
				String error = kill(new DatabaseConnection(null, watcher, new MongoDbConnector()), op);
				assertTrue(error.contains("not authorized"), error);
			}
			// The refused kill leaves the job running.
			assertEquals(1, currentOps(admin, filter).size());

			// An empty string means the callback received a null error.
			assertEquals("", kill(new DatabaseConnection(null, admin, new MongoDbConnector()), op));
			job.join(10000);
			assertEquals("Interrupted", ((DBObject) reply.get()).get("codeName"));
			assertEquals(0, currentOps(admin, filter).size());
		}
	}
}
