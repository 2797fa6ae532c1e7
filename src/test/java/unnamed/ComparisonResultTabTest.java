/*
 * Runs comparisons in a ComparisonResultTab and its settings dialog against an in-process Mongo
 * stub that start seeds once. The open method builds a tab from a ComparisonSpec over two
 * collections of database "tab". The waitFor method pumps the SWT event loop until a condition
 * holds or 20 seconds pass. The overview method finds the results table in the widget tree. All
 * tests share the static client, display, connection and info, so start must run first and stop
 * releases them after every test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A comparison run in its result tab: the Overview's counts, and the Cancel button. */
class ComparisonResultTabTest {

	static stubs.mongo.MongoStub stub;
	static MongoClient client;
	static Display display;
	static DatabaseConnection conn;
	static ConnectionInfo info;

	@BeforeAll
	static void start() throws Exception {
		stub = stubs.mongo.MongoStub.start(0, null, null);
		// The client connects on whatever port the stub reports, so no fixed port is assumed.
		client = new MongoClient("127.0.0.1", stub.getPort());
		display = Display.getDefault();
		info = new ConnectionInfo();
		info.setName("local");
		conn = new DatabaseConnection(info, client, null);
		DB db = client.getDB("tab");
		// Matched by _id, id 1 is equal, id 2 differs in x (2 against 5), and id 3 has no target,
		// so the overview test expects 3 analyzed, 1 identical, 1 differing, 1 with no target
		// match and 0 with no source match.
		db.getCollection("a").insert(new BasicDBObject("_id", 1).append("x", 1), new BasicDBObject("_id", 2).append("x", 2),
				new BasicDBObject("_id", 3));
		db.getCollection("b").insert(new BasicDBObject("_id", 1).append("x", 1), new BasicDBObject("_id", 2).append("x", 5));
		List<DBObject> many = new ArrayList<>();
		// Both big collections hold the same 3000 ids, giving the cancel test a run long enough to
		// stop before it counts every document.
		for (int i = 0; i < 3000; i++) {
			many.add(new BasicDBObject("_id", i));
		}
		db.getCollection("big1").insert(many);
		db.getCollection("big2").insert(many);
	}

	@AfterAll
	static void stop() throws Exception {
		display.dispose();
		client.close();
		stub.close();
	}

	private static ComparisonResultTab open(Shell shell, String source, String target) {
		// Only getCollection returns a real object; the model is null and addTabs and openDialog
		// do nothing.
		CollectionTab session = new CollectionTab() {
			final ConnectionPool pool = new ConnectionPool(null);

			@Override
			public ConnectionManager getModel() {
				return null;
			}

			@Override
			public ConnectionPool getCollection() {
				return pool;
			}

			@Override
			public void addTabs(CollectionEntry item) {
			}

			@Override
			public void openDialog() {
			}
		};
		ComparisonSpec spec = new ComparisonSpec(new CollectionSpec(info, "tab", source), new CollectionSpec(info, "tab", target));
		// Both sides use the same connection, and the tab title joins the collection names with an
		// arrow.
		return new ComparisonResultTab(shell, spec, source + "\u2192" + target, conn, conn, session);
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// When no event is queued, the 50 ms timer wakes the sleeping display, so the condition is
		// rechecked at least that often until the deadline.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
		// Dispatching whatever is still queued lets widgets finish updating before the caller
		// reads them.
		while (display.readAndDispatch()) {
			// the result tab's deferred relayout
		}
	}

	/** The Overview table's rows, property to value, once the results are shown. */
	private static Map<String, String> overview(Control control) {
		// The results table is recognised by its two columns and a first header of "Property". An
		// empty one yields null so waitFor keeps polling until rows appear. Otherwise the search
		// goes depth-first through composites and returns the first match.
		if (control instanceof Table && ((Table) control).getColumnCount() == 2
				&& "Property".equals(((Table) control).getColumn(0).getText())) {
			Map<String, String> rows = new HashMap<>();
			for (TableItem item : ((Table) control).getItems()) {
				rows.put(item.getText(0), item.getText(1));
			}
			return rows.isEmpty() ? null : rows;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Map<String, String> rows = overview(child);
				if (rows != null) {
					return rows;
				}
			}
		}
		return null;
	}

	@Test
	void overviewCountsTheRun() {
		Shell shell = new Shell(display);
		try {
			ComparisonResultTab tab = open(shell, "a", "b");
			waitFor(() -> overview(tab) != null);
			Map<String, String> rows = overview(tab);
			assertEquals("3", rows.get("# Source documents analyzed"));
			assertEquals("1", rows.get("# Identical documents"));
			assertEquals("1", rows.get("# Differing documents"));
			assertEquals("1", rows.get("# Documents with no target match"));
			assertEquals("0", rows.get("# Documents with no source match"));
			assertTrue(rows.containsKey("Comparison finished"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void cancelAfterARefusedOkKeepsTheStoredSettings() {
		ComparisonSpec spec = new ComparisonSpec(new CollectionSpec(info, "tab", "a"), new CollectionSpec(info, "tab", "b"));
		spec.setMatchOnId(false);
		spec.getMatchFields().add(new ComparisonField("x", FieldPathType.N_A));
		Shell shell = new Shell(display);
		try {
			CompareConfigDialog dialog = new CompareConfigDialog(shell, spec);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Changing the buttons directly means okPressed reads choices that differ from the
			// spec it was opened with.
			dialog.matchOnIdButton.setSelection(true);
			dialog.compareAllButton.setSelection(false);
			dialog.compareSpecifiedButton.setSelection(true);
			boolean[] refused = {false};
			// The timer checks every 100 ms for a shell titled "Comparison Fields", closes it and
			// records the refusal, and it reschedules itself until that shell is found.
			display.timerExec(100, new Runnable() {
				public void run() {
					for (Shell open : display.getShells()) {
						if ("Comparison Fields".equals(open.getText())) {
							refused[0] = true;
							open.close();
							return;
						}
					}
					display.timerExec(100, this);
				}
			});
			dialog.okPressed();
			waitFor(() -> refused[0]);
			dialog.close();
			// After the refused OK and the close, the spec must still hold its original matchOnId
			// of false.
			assertFalse(spec.isMatchOnId());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void cancelButtonStopsTheRun() {
		Shell shell = new Shell(display);
		try {
			ComparisonResultTab tab = open(shell, "big1", "big2");
			// The cancel is sent only once the status label starts with "(1/2)", firing a
			// Selection event as a click would.
			waitFor(() -> tab.statusLabel.getText().startsWith("(1/2)"));
			tab.cancelButton.notifyListeners(SWT.Selection, null);
			waitFor(() -> overview(tab) != null);
			Map<String, String> rows = overview(tab);
			assertTrue(rows.containsKey("Comparison cancelled at"));
			// A target count under 3000 shows the run stopped before reading every document.
			assertTrue(Integer.parseInt(rows.get("# Target documents analyzed")) < 3000);
		} finally {
			shell.dispose();
		}
	}
}
