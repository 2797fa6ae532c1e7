/*
 * Runs AggregationComposite inside a real MainWindow on one display shared by all tests, with a
 * fresh MongoStub server per test seeded with three orders: pen 2, ink 5, pen 1. Each test pumps
 * the display itself through pumpUntil, which fails as soon as failOnErrorDialogs has caught an
 * unexpected dialog. That timer reschedules itself every 100 ms until the window is disposed. The
 * expected numbers follow from the data: matching pen leaves two orders, and grouping them sums 2
 * + 1 into a total of 3.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

/**
 * The aggregation screen against the MongoDB stand-in: a stage's input and output as the screen
 * shows them, and a view created from the pipeline.
 */
class AggregationCompositeTest {

	private static Display display;
	private static String home;

	private MongoStub mongo;
	private MongoClient client;
	private DatabaseConnection connection;
	private MainWindow window;

	@BeforeAll
	static void createDisplay() throws Exception {
		home = System.getProperty("user.home");
		// user.home points to an empty temporary folder for the whole class and is restored in
		// disposeDisplay.
		System.setProperty("user.home", Files.createTempDirectory("aggregation-test").toString());
		// Display.getDefault creates the display on this thread, which then serves as the UI
		// thread for every test.
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
		System.setProperty("user.home", home);
	}

	@BeforeEach
	void connect() throws Exception {
		mongo = MongoStub.start(0, null, null);
		// The test's own client talks to the stub at its port, to seed data and check results
		// separately from the screen's connection.
		client = new MongoClient("127.0.0.1", mongo.getPort());
		// Three orders; only the two pens pass the $match stage used below.
		for (Object[] order : new Object[][] { { "pen", 2 }, { "ink", 5 }, { "pen", 1 } }) {
			client.getDB("shop").getCollection("orders").insert(new BasicDBObject("item", order[0]).append("qty", order[1]));
		}
		ConnectionInfo info = new ConnectionInfo();
		info.setName("stub");
		info.setServers(Arrays.asList(new ConnectOptions("127.0.0.1", mongo.getPort())));
		MongoDbConnector provider = new MongoDbConnector();
		connection = provider.connect(info, null, null);
		provider.isConnected(connection, false);
		window = new MainWindow(display);
		ServiceManager services = new ServiceManager();
		services.setMainWindow(window);
		services.start();
		// Starts the dialog watch, which keeps rescheduling itself until the window is gone.
		display.timerExec(100, this::failOnErrorDialogs);
	}

	@AfterEach
	void close() throws Exception {
		// Disposing the shell also stops failOnErrorDialogs at its next run.
		window.getShell().dispose();
		connection.getClient().close();
		client.close();
		mongo.close();
	}

	/** Fails with the text of an error dialog that opened. */
	private void failOnErrorDialogs() {
		// Ends the timer chain once close has disposed the window.
		if (window.getShell().isDisposed()) {
			return;
		}
		for (Shell shell : display.getShells()) {
			// Any other visible shell except the Create View dialog counts as an error; it is
			// recorded and then closed so the event loop can continue.
			if (shell != window.getShell() && shell.isVisible() && !"Create View".equals(shell.getText())) {
				errors.add(shell.getText() + ": " + allText(shell));
				shell.close();
			}
		}
		display.timerExec(100, this::failOnErrorDialogs);
	}

	/**
	 * Read by pumpUntil, which fails with the list's contents.
	 */
	private final List<String> errors = new ArrayList<>();

	private static String allText(org.eclipse.swt.widgets.Composite composite) {
		StringBuilder text = new StringBuilder();
		for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
			// Collects only Label texts, searched depth first, each followed by a space.
			if (child instanceof org.eclipse.swt.widgets.Label) {
				text.append(((org.eclipse.swt.widgets.Label) child).getText()).append(' ');
			} else if (child instanceof org.eclipse.swt.widgets.Composite) {
				text.append(allText((org.eclipse.swt.widgets.Composite) child));
			}
		}
		return text.toString();
	}

	private void pumpUntil(BooleanSupplier condition) {
		// Allows 15 seconds in total, counted from the call.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// Comparing with an empty list makes a failure print the recorded dialog texts.
			assertEquals(new ArrayList<>(), errors);
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// readAndDispatch returns false when no event is waiting, so the loop sleeps until one
			// arrives; the 100 ms timer ensures that happens.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** The documents the results panel shows once a new one has shown them. */
	private List<DBObject> shown(AggregationComposite editor, ResultsPanelBase2 before) {
		// Waits for a results panel other than before, so a second call can pass the earlier panel
		// to skip results already shown; documents are converted to DBObject for simple field
		// reads.
		pumpUntil(() -> editor.results != null && editor.results != before && editor.results.getDocumentList() != null);
		List<DBObject> documents = new ArrayList<>();
		for (Document2 document : editor.results.getDocumentList().getDocuments()) {
			documents.add(BsonConverter.toDBObject(document));
		}
		return documents;
	}

	private static List<PipelineStage> pipeline() {
		// Stages numbered 1 and 2: $match keeps the pens, and $group sums their qty by item.
		return new ArrayList<>(Arrays.asList(new PipelineStage(1, "$match", "{ item: \"pen\" }"),
				new PipelineStage(2, "$group", "{ _id: \"$item\", total: { $sum: \"$qty\" } }")));
	}

	@Test
	void aStageShowsItsInputAndItsOutput() {
		window.openCollectionScreen(window.screenTabs, connection, "shop", "orders");
		AggregationComposite editor = (AggregationComposite) window.screenTabs.getControlOfType(AggregationComposite.class);
		editor.loadStages(pipeline());

		// stages.get(1) is the $group stage, so its input is the $match output: the two pen
		// orders.
		editor.showStageInput(editor.stages.get(1));
		List<DBObject> input = shown(editor, null);
		assertEquals(2, input.size());
		assertEquals("pen", input.get(0).get("item"));
		assertEquals("pen", input.get(1).get("item"));

		// Its output is one group, _id pen, with total 2 + 1 = 3.
		editor.showStageOutput(editor.stages.get(1));
		// The panel that showed the input is passed so that the wait skips it.
		List<DBObject> output = shown(editor, editor.results);
		assertEquals(1, output.size());
		assertEquals("pen", output.get(0).get("_id"));
		assertEquals(3, ((Number) output.get(0).get("total")).intValue());
	}

	@Test
	void theFullPipelineRunsItsIncludedStagesInOrder() {
		window.openCollectionScreen(window.screenTabs, connection, "shop", "orders");
		AggregationComposite editor = (AggregationComposite) window.screenTabs.getControlOfType(AggregationComposite.class);
		editor.loadStages(pipeline());
		// A new first stage that would match nothing, excluded, then moved down between the others.
		editor.insertStage(1);
		PipelineStage inserted = editor.stages.get(0);
		inserted.specification = "{ item: \"ink\" }";
		editor.setStageEnabled(inserted, false);
		editor.moveStageDown(inserted);
		editor.addStage();

		// After the move the order is: match, the excluded stage, group, and the stage added last;
		// the excluded stage is renumbered 2.
		assertEquals(4, editor.stages.size());
		assertEquals(inserted, editor.stages.get(1));
		assertEquals(2, inserted.number);
		assertEquals("$group", editor.stages.get(2).operator);
		// The tab title shows the stage's number after the move, its operator $match and its
		// excluded state.
		assertEquals("Stage 2 ($match) - excluded", editor.editorTabs.getItem(2).getText());

		// If the ink filter ran after $match, nothing would pass; the single group with total 3
		// shows the excluded stage was skipped and the added stage left the result unchanged.
		editor.runFullPipeline();
		List<DBObject> output = shown(editor, null);
		assertEquals(1, output.size());
		assertEquals(3, ((Number) output.get(0).get("total")).intValue());

		editor.clearResults();
		// Clearing removes every result tab.
		assertEquals(0, editor.resultsFolder.getItemCount());
	}

	@Test
	void theOptionsTabExplainsThePipeline() {
		window.openCollectionScreen(window.screenTabs, connection, "shop", "orders");
		AggregationComposite editor = (AggregationComposite) window.screenTabs.getControlOfType(AggregationComposite.class);
		editor.loadStages(pipeline());
		// setSelection fires no event, so Selection is sent by hand for the editor to pick up the
		// option.
		editor.explainButton.setSelection(true);
		editor.explainButton.notifyListeners(SWT.Selection, new Event());

		// The script must carry the explain option; the run then returns one explain document with
		// queryPlanner instead of the grouped orders.
		assertTrue(editor.buildScript().contains("explain: true"), editor.buildScript());
		editor.runFullPipeline();
		List<DBObject> output = shown(editor, null);
		assertEquals(1, output.size());
		assertNotNull(output.get(0).get("queryPlanner"));
	}

	@Test
	void anEditedViewIsSavedBack() {
		// The pens view on orders is created directly on the server, then opened through readView.
		client.getDatabase("shop").runCommand(new Document("create", "pens").append("viewOn", "orders")
				.append("pipeline", Arrays.asList(new Document("$match", new Document("item", "pen")))));
		AggregationComposite editor = AggregationComposite.createFromView(window.getShell(), SWT.NONE, connection, "shop",
				MainWindow.readView(connection, "shop", "pens"), window);
		assertEquals("$match", editor.stages.get(0).operator);

		// The new filter keeps only orders with qty of at least 5.
		editor.stages.get(0).specification = "{ qty: { $gte: 5 } }";
		editor.saveView(true);

		// The old view gave 2 rows, both pens; only the ink order has qty 5, so a count of 1 shows
		// the edited pipeline was saved.
		pumpUntil(() -> client.getDatabase("shop").getCollection("pens").countDocuments() == 1);
		Document view = client.getDatabase("shop").listCollections().filter(new Document("name", "pens")).first();
		// The saved view still reads from orders.
		assertEquals("orders", ((Document) view.get("options")).getString("viewOn"));
	}

	@Test
	void aViewIsCreatedFromThePipeline() {
		AggregationComposite editor = AggregationComposite.createView(window.getShell(), SWT.NONE, connection, "shop", "orders", window);
		editor.loadStages(pipeline());
		// The view's name: the proposed one, orders_view.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell != window.getShell() && shell.isVisible() && shell.getDefaultButton() != null) {
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		// The timer is queued before saveView so that it fires while the name dialog is open.
		editor.saveView(false);
		// Waits until the editor reports the created view's name.
		pumpUntil(() -> "orders_view".equals(editor.getViewName()));

		Document view = null;
		for (Document info : client.getDatabase("shop").listCollections()) {
			if ("orders_view".equals(info.getString("name"))) {
				view = info;
			}
		}
		assertNotNull(view);
		// The server lists it with type view, on orders.
		assertEquals("view", view.getString("type"));
		assertEquals("orders", ((Document) view.get("options")).getString("viewOn"));
		// Reading the view runs its pipeline, which yields one group with total 3.
		List<Document> rows = client.getDatabase("shop").getCollection("orders_view").find().into(new ArrayList<>());
		assertEquals(1, rows.size());
		assertEquals(3, ((Number) rows.get(0).get("total")).intValue());
	}
}
