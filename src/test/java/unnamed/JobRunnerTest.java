/*
 * Exercises JobRunner in four ways: commands run against a stub MongoDB server, a sample run
 * through the main window's map-reduce screen, function syntax checks, and a job saved as a script
 * and parsed back. job assembles the options Map the tests share: the fixed map and reduce
 * functions, a query, a scope, the output action and, optionally, the output collection. The GUI
 * test swaps user.home for a temporary folder. It restores the folder and disposes the display in
 * a finally block.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class JobRunnerTest {

	private final JobRunner runner = new JobRunner();

	/**
	 * The map function multiplies each amount by factor, which only the scope option defines.
	 */
	private static final String MAP = "function () {\n    emit(this.cust, this.amount * factor);\n}";
	private static final String REDUCE = "function (key, values) {\n    return Array.sum(values);\n}";

	/**
	 * Hashtable refuses null values, so out is put only when one is given.
	 */
	private Map job(OutAction action, String out) {
		Map options = new Hashtable();
		options.put("map", MAP);
		options.put("reduce", REDUCE);
		// n of at least 1 leaves out the order with n 0.
		options.put("query", "{ n: { $gte: 1 } }");
		options.put("scope", "{ factor: 2 }");
		options.put("outAction", action);
		if (out != null) {
			options.put("out", out);
		}
		return options;
	}

	@Test
	void runsInlineAndIntoACollection() throws Exception {
		try (stubs.mongo.MongoStub stub = stubs.mongo.MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			DB db = client.getDB("shop");
			// Six orders: customers c0, c1 and c2 in turn, amounts 0 to 50 in tens, n from 0 to 5.
			for (int i = 0; i < 6; i++) {
				db.getCollection("orders").insert(new BasicDBObject("cust", "c" + (i % 3)).append("amount", i * 10).append("n", i));
			}

			CommandResult inline = db.command(runner.buildCommand("orders", MAP, REDUCE, job(OutAction.INLINE, null)));
			inline.throwOnError();
			List<?> results = (List<?>) inline.get("results");
			// Worked: the query drops n 0, leaving c0 with 30, c1 with 10 and 40, and c2 with 20
			// and 50. Doubled by factor these sum to 60, 100 and 140, one result per customer.
			// Index 1 is c1 when the results come ordered by key.
			assertEquals(3, results.size());
			assertEquals(100.0, ((DBObject) results.get(1)).get("value"));

			Map options = job(OutAction.REPLACE, "totals");
			// finalize wraps each reduced sum in an object, so the stored value for c2 is an
			// object whose total is 140.
			options.put("finalize", "function (key, value) { return { total: value }; }");
			db.command(runner.buildCommand("orders", MAP, REDUCE, options)).throwOnError();
			DBObject c2 = db.getCollection("totals").findOne(new BasicDBObject("_id", "c2"));
			assertEquals(140.0, ((DBObject) c2.get("value")).get("total"));
		}
	}

	@Test
	void theScreenShowsTheMapFunctionsSampleOutput() throws Exception {
		String home = System.getProperty("user.home");
		// The screen's settings go to a temporary home, which the finally block replaces with the
		// real one.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("mapreduce-test").toString());
		Display display = Display.getDefault();
		try (stubs.mongo.MongoStub stub = stubs.mongo.MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			client.getDB("shop").getCollection("orders").insert(new BasicDBObject("cust", "c1").append("amount", 10));
			ConnectionInfo info = new ConnectionInfo();
			info.setName("stub");
			info.setServers(Arrays.asList(new ConnectOptions("127.0.0.1", stub.getPort())));
			MongoDbConnector provider = new MongoDbConnector();
			DatabaseConnection connection = provider.connect(info, null, null);
			provider.isConnected(connection, false);
			MainWindow window = new MainWindow(display);
			ServiceManager services = new ServiceManager();
			services.setMainWindow(window);
			services.start();

			// Opens the map-reduce screen on the orders collection of the shop database.
			window.openScreen(window.screenTabs, connection, "shop", "orders", null, null, null);
			MapReduceTab tab = (MapReduceTab) window.screenTabs.getControlOfType(MapReduceTab.class);
			MapFunctionPanel map = (MapFunctionPanel) tab.findPanel(MapFunctionPanel.class);
			// The edited map function halves the amount instead of scaling it by factor.
			map.editor.getDocument().set("function () { emit(this.cust, this.amount / 2); }");
			map.showSampleOutput();

			ResultTab result = (ResultTab) tab.resultTabs.getItem(0).getControl();
			// Pumps events for up to 15 seconds until the result tab is finished, sleeping 10 ms
			// whenever the queue is empty.
			long end = System.currentTimeMillis() + 15000;
			while (!result.finished && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			// One more dispatch handles updates queued as the run finished.
			display.readAndDispatch();
			ResultTabView view = (ResultTabView) result.getChildren()[1];
			DBObject sample = BsonConverter.toDBObject((Document2) view.documents.get(0));
			// The sample document's value holds an emits list; the first entry is the pair the map
			// function emitted.
			DBObject emitted = (DBObject) ((List<?>) ((DBObject) sample.get("value")).get("emits")).get(0);
			assertEquals("c1", emitted.get("key"));
			// The single order has amount 10, so the halved value is 5.0 under key c1.
			assertEquals(5.0, ((Number) emitted.get("value")).doubleValue());
			window.getShell().dispose();
			connection.getClient().close();
		} finally {
			display.dispose();
			System.setProperty("user.home", home);
		}
	}

	@Test
	void reportsAFunctionSyntaxErrorBeforeTheRun() {
		// The unclosed bracket sits on the function's second line, and the error text must name
		// that line.
		assertNull(runner.validateMap(MAP));
		String error = runner.validateMap("function () {\n    emit(this.cust, [1, 2);\n}");
		assertNotNull(error);
		assertTrue(error.contains("line 2"), error);
		// A plain assignment is not accepted as a reduce function.
		assertNotNull(runner.validateReduce("reduce = 1"));
	}

	@Test
	void savesAndLoadsAJob() {
		Map options = job(OutAction.MERGE, "totals");
		options.put("mapReduce", "orders");
		options.put("limit", 20);
		options.put("db", "reports");
		options.put("nonAtomic", true);
		Map state = new Hashtable();
		state.put("inputDB", "shop");

		// Builds a script from the options and the screen state, then parses it back into one Map.
		Map loaded = runner.parseScript(runner.buildScript(options, state));

		assertEquals("orders", loaded.get("mapReduce"));
		// inputDB comes back from the state map, not from the options.
		assertEquals("shop", loaded.get("inputDB"));
		assertEquals(MAP, loaded.get("map"));
		assertEquals(REDUCE, loaded.get("reduce"));
		assertEquals("{ factor: 2 }", loaded.get("scope"));
		// limit goes in as the Integer 20 and comes back as the string "20". outAction and the
		// flags come back typed, and sharded, never set, reads back as false.
		assertEquals("20", loaded.get("limit"));
		assertEquals(OutAction.MERGE, loaded.get("outAction"));
		assertEquals("totals", loaded.get("out"));
		assertEquals("reports", loaded.get("db"));
		assertEquals(Boolean.TRUE, loaded.get("nonAtomic"));
		assertEquals(Boolean.FALSE, loaded.get("sharded"));
	}
}
