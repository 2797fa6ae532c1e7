/*
 * Drives TextEditorPart, the collection tab, through real SWT widgets on the default Display
 * against a stub MongoDB server holding shop.people. Background work is awaited by pumping the
 * event loop in waitFor until the part's busy flag drops and a condition holds. Modal dialogs are
 * answered through whenShown, which polls the shells by title on timers, so its callback runs
 * inside the dialog's own loop and must be registered before the call that opens the dialog. Tests
 * that write seed a collection of their own, so people keeps its five documents for the others.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

class CollectionTabTest {

	static Display display;
	static AutoCloseable stub;
	static MongoClient client;
	static DatabaseConnection connection;

	@BeforeAll
	static void start() throws Exception {
		display = Display.getDefault();
		stub = stubs.mongo.MongoStub.start(0, null, null);
		// The stub is held only as an AutoCloseable, so its port is read reflectively through
		// getPort.
		int port = (int) stub.getClass().getMethod("getPort").invoke(stub);
		client = new MongoClient("127.0.0.1", port);
		DBCollection people = client.getDB("shop").getCollection("people");
		for (int i = 1; i <= 5; i++) {
			// This gives _id 1 to 5 with ages 21 to 25, which is why the later filter age > 22
			// matches ids 3, 4 and 5.
			people.insert(new BasicDBObject("_id", i).append("name", "p" + i).append("age", 20 + i));
		}
		ConnectionInfo info = new ConnectionInfo();
		info.setName("stub");
		connection = new DatabaseConnection(info, client, null);
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		stub.close();
		// The display is disposed last, after the client and stub are closed.
		display.dispose();
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls for at most ten seconds, then fails with "timed out" if the condition still does
		// not hold.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// When no event is waiting, a 100 ms no-op timer guarantees that sleep wakes up so
				// the condition is checked again even if nothing else happens.
				display.timerExec(100, () -> { });
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	static TextEditorPart open(Shell shell, int pageSize) {
		return open(shell, "people", pageSize);
	}

	static TextEditorPart open(Shell shell, String collection, int pageSize) {
		// start loads in the background. open returns once the first page holds at least one
		// document, so opening an empty collection would time out here.
		TextEditorPart part = new TextEditorPart(shell, new ServiceManager(), connection, "shop", collection, pageSize);
		part.start();
		waitFor(() -> !part.busy && part.getDocumentList() != null && part.getDocumentList().size() > 0);
		return part;
	}

	/** A collection of its own for a test that changes documents: _id 1..n, name "pN", age 20+N. */
	static DBCollection seed(String name, int n) {
		DBCollection coll = client.getDB("shop").getCollection(name);
		// The drop makes every run start from exactly n documents, whatever an earlier run
		// changed.
		coll.drop();
		for (int i = 1; i <= n; i++) {
			coll.insert(new BasicDBObject("_id", i).append("name", "p" + i).append("age", 20 + i));
		}
		return coll;
	}

	/** Runs the action on the shell with that title as soon as it shows (inside its modal loop). */
	static void whenShown(String title, Consumer<Shell> action) {
		// The one-element array lets the lambda reschedule itself. After the action runs once the
		// poll stops, so each dialog needs its own whenShown.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				// Only a visible, undisposed shell counts. The title must match exactly, so a
				// nested call with the same title catches the follow-up dialog that appears after
				// the first one is answered.
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
					action.accept(s);
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}

	/**
	 * Depth-first in child order, so indexes such as get(0) and get(1) used by the tests depend on
	 * the order in which a dialog creates its widgets.
	 */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	static void press(Shell shell, String label) {
		for (Button b : find(shell, Button.class)) {
			// Mnemonic ampersands are stripped before comparing. A check button has its selection
			// flipped first, because notifyListeners only sends the event and leaves the widget
			// state unchanged.
			if (label.equals(b.getText().replace("&", ""))) {
				if ((b.getStyle() & SWT.CHECK) != 0) {
					b.setSelection(!b.getSelection());
				}
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + shell.getText());
	}

	/**
	 * The text must match exactly, mnemonic ampersand included, as in "&JSON View".
	 */
	static void selectItem(org.eclipse.swt.widgets.Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Linear search by _id value; null means the document is absent, which the remove test relies
	 * on.
	 */
	static Document2 document(TextEditorPart part, Object id) {
		for (Document2 d : part.getDocumentList().getDocuments()) {
			if (id.equals(d.getChild("_id").getValue())) {
				return d;
			}
		}
		return null;
	}

	static void select(TextEditorPart part, Object... nodes) {
		// The second argument reveals the selected nodes in the tree.
		part.controller.getTreeView().getTreeViewer().setSelection(new StructuredSelection(nodes), true);
	}

	@Test
	void pagesThroughTheCollection() {
		Shell shell = new Shell(display);
		try {
			// With page size 2 the five documents fall into pages at offsets 0, 2 and 4, so the
			// last page holds only _id 5.
			TextEditorPart part = open(shell, 2);
			assertEquals(2, part.getDocumentList().size());
			assertEquals(5, part.getTotalCount());
			part.showNextPage();
			waitFor(() -> !part.busy && part.pageOffset == 2);
			assertEquals(3, part.getDocumentList().getDocuments().get(0).getChild("_id").getValue());
			part.showNextPage();
			waitFor(() -> !part.busy && part.pageOffset == 4);
			assertEquals(1, part.getDocumentList().size());
			part.showPreviousPage();
			waitFor(() -> !part.busy && part.pageOffset == 2);
			assertEquals(2, part.getDocumentList().size());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aPageResultPostedJustBeforeItsTabClosesIsDropped() {
		Shell shell = new Shell(display);
		TextEditorPart part = open(shell, 2);
		boolean[] ran = new boolean[1];
		part.asyncExecOnUiThread(() -> ran[0] = true);
		shell.dispose();
		while (display.readAndDispatch()) {
		}
		assertTrue(!ran[0]);
	}

	@Test
	void findsWithQueryProjectionAndSort() {
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, 10);
			part.setProjectionVisible(true);
			part.setQueryText("{ age: { $gt: 22 } }");
			part.setProjectionText("{ name: 1 }");
			part.setSortText("{ age: -1 }");
			// Arguments are limit 10 and offset 0. Ages above 22 leave ids 3 to 5, the descending
			// sort puts p5 first, and the projection drops age while _id stays.
			part.runQueryPage(10, 0);
			waitFor(() -> !part.busy && part.getDocumentList().size() == 3);
			Document2 first = part.getDocumentList().getDocuments().get(0);
			assertEquals("p5", first.getChild("name").getValue());
			assertEquals(null, first.getChild("age"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void ctrlRInTheSkipFieldRunsTheQueryWithSkipAndLimit() {
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, 10);
			part.setProjectionVisible(true);
			// Skipping 1 and limiting to 2 leaves ids 2 and 3, so the first shown _id is 2.
			part.skipText.setText("1");
			part.limitText.setText("2");
			Event key = new Event();
			key.keyCode = 'r';
			// MOD1 is Ctrl on most platforms and Command on macOS. The key event goes straight to
			// the skip field, with no real keystroke involved.
			key.stateMask = SWT.MOD1;
			part.skipText.notifyListeners(SWT.KeyDown, key);
			waitFor(() -> !part.busy && part.getDocumentList().size() == 2);
			assertEquals(2, part.getDocumentList().getDocuments().get(0).getChild("_id").getValue());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void explainsTheQueryWithItsPlan() {
		Shell shell = new Shell(display);
		try {
			shell.open();
			TextEditorPart part = open(shell, 10);
			part.setQueryText("{ age: { $gt: 22 } }");
			part.runQueryPage(10, 0);
			waitFor(() -> !part.busy && part.getDocumentList().size() == 3);
			String[] plan = new String[1];
			// The inner watcher is set up before "No" is pressed on the prompt, so it is already
			// polling when the result dialog opens.
			whenShown("Explain Query", s -> {
				whenShown("Explain Result", r -> {
					plan[0] = find(r, StyledText.class).get(0).getText();
					press(r, "Close");
				});
				press(s, "No");
			});
			part.explainQuery();
			waitFor(() -> plan[0] != null);
			assertTrue(plan[0].contains("COLLSCAN") && plan[0].contains("\"shop.people\""), plan[0]);
			// Whitespace is stripped because the plan's JSON formatting can vary; three documents
			// have age above 22.
			assertTrue(plan[0].replaceAll("\\s", "").contains("\"nReturned\":3"), plan[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theViewMenuSwitchesTheViewOfTheCollectionTab() {
		// The window and the ServiceManager are linked both ways before a collection tab is opened
		// through the window.
		MainWindow window = new MainWindow(display);
		ServiceManager services = new ServiceManager();
		services.setMainWindow(window);
		window.controller = services;
		try {
			TextEditorPart part = window.openCollection(connection, "shop", "people", 10);
			waitFor(() -> !part.busy && part.getDocumentList() != null && part.getDocumentList().size() == 5);
			// findTextEditor returns the part of the selected tab, which should be the newly
			// opened one.
			assertTrue(part == window.findTextEditor(window.screenTabs));
			selectItem(window.menus.viewMenu, "&JSON View");
			assertTrue(part.isJsonViewSelected());
			assertTrue(window.menus.jsonViewItem.getSelection() && !window.menus.treeViewItem.getSelection());
			assertTrue(part.controller.getJsonPanel().getControl().getText().contains("\"p5\""));
			// Switched by the tab's own view combo, the menu's checks follow as it opens.
			part.viewSelector.select(1);
			part.viewSelector.notifyListeners(SWT.Selection, new Event());
			window.menus.viewMenu.notifyListeners(SWT.Show, new Event());
			assertTrue(part.isTableViewSelected() && window.menus.tableViewItem.getSelection()
					&& !window.menus.jsonViewItem.getSelection());
			// The view chosen last is the next tab's: the other tests expect the tree.
			selectItem(window.menus.viewMenu, "&Tree View");
			assertTrue(part.isTreeViewSelected() && window.menus.treeViewItem.getSelection());
		} finally {
			window.getShell().dispose();
		}
	}

	@Test
	void theTableViewsMenuAddsAColumnWhoseCellsAreSaved() {
		DBCollection coll = seed("columns", 2);
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new org.eclipse.swt.layout.FillLayout());
			TextEditorPart part = open(shell, "columns", 10);
			// The table view must be chosen before the column is added, because the new column is
			// looked up in the table.
			part.selectTableView();
			shell.setSize(800, 400);
			shell.open();
			org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(shell, SWT.POP_UP);
			part.addMenuItems(menu);
			whenShown("Add Table Column", s -> {
				find(s, Text.class).get(0).setText("city");
				press(s, "OK");
			});
			selectItem(menu, "Add Table Column...");
			org.eclipse.swt.widgets.Table table = part.controller.getTableView().getTable();
			// The new column is appended last.
			int city = table.getColumnCount() - 1;
			assertEquals("city", table.getColumn(city).getText());

			// A click in the new column's empty cell of the second document, then Add Field (Column).
			table.setSelection(1);
			// The cell has zero width until the table is laid out, so the click waits for real
			// bounds. The click lands 2 pixels inside the cell so that it marks that cell for
			// addSubField.
			waitFor(() -> table.getItem(1).getBounds(city).width > 0);
			org.eclipse.swt.graphics.Rectangle cell = table.getItem(1).getBounds(city);
			Event click = new Event();
			click.x = cell.x + 2;
			click.y = cell.y + 2;
			table.notifyListeners(SWT.MouseDown, click);
			whenShown("Edit Value", s -> {
				find(s, Text.class).get(1).setText("Oslo");
				press(s, "OK");
			});
			part.addSubField();
			// The field is written only to _id 2, the row that was clicked.
			waitFor(() -> "Oslo".equals(coll.findOne(new BasicDBObject("_id", 2)).get("city")));
			// The view chosen last is the next tab's: the other tests expect the tree.
			part.selectTreeView();
		} finally {
			shell.dispose();
		}
	}

	@Test
	void insertsADocumentFromTheInsertDialog() {
		DBCollection coll = seed("inserts", 2);
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "inserts", 10);
			whenShown("Insert Document", s -> {
				// Shell syntax with single quotes is accepted. The inserted document shows up in
				// the list with a name starting "(added)".
				find(s, StyledText.class).get(0).setText("{ _id: 10, name: 'new', tags: ['a', 'b'] }");
				press(s, "Add Document");
			});
			part.insertDocument();
			waitFor(() -> document(part, 10) != null);
			assertTrue(document(part, 10).getName().startsWith("(added)"));
			DBObject stored = coll.findOne(new BasicDBObject("_id", 10));
			assertEquals("new", stored.get("name"));
			assertEquals(2, ((List<?>) stored.get("tags")).size());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void editsAValueAndItsType() {
		DBCollection coll = seed("edits", 2);
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "edits", 10);
			select(part, document(part, 2).getChild("age"));
			whenShown("Edit Value", s -> {
				Combo type = find(s, Combo.class).get(0);
				// The type combo is selected by the enum's toString text, so changing that text
				// would break this lookup.
				type.select(type.indexOf(ValueType.STRING.toString()));
				find(s, Text.class).get(1).setText("forty");
				press(s, "OK");
			});
			part.editValue();
			waitFor(() -> "forty".equals(coll.findOne(new BasicDBObject("_id", 2)).get("age")));
			waitFor(() -> !part.busy && "forty".equals(document(part, 2).getChild("age").getValue()));
			// Document 1 keeps age 21, because only the selected node was edited.
			assertEquals(21, coll.findOne(new BasicDBObject("_id", 1)).get("age"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void updatesEveryMatchingDocumentWithSet() {
		// Four documents with ages 21 to 24: the filter age > 21 matches ids 2, 3 and 4, giving
		// three updated documents.
		DBCollection coll = seed("updates", 4);
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "updates", 10);
			whenShown("Update Documents", s -> {
				List<Text> texts = find(s, Text.class);
				texts.get(0).setText("{ age: { $gt: 21 } }");
				texts.get(1).setText("{ $set: { senior: true } }");
				// The second dialog titled Update Documents reports the result and only needs OK.
				whenShown("Update Documents", info -> press(info, "OK"));
				press(s, "OK");
			});
			part.updateDocuments(false);
			waitFor(() -> coll.count(new BasicDBObject("senior", true)) == 3);
			// senior may not be in the tree yet, so getChild is checked for null before its value
			// is read.
			waitFor(() -> !part.busy && Boolean.TRUE.equals(document(part, 4).getChild("senior") == null ? null
					: document(part, 4).getChild("senior").getValue()));
			assertEquals(null, coll.findOne(new BasicDBObject("_id", 1)).get("senior"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void removesTheDocumentsTheFilterMatches() {
		// With ages 21 to 24, the filter age < 23 removes ids 1 and 2 and leaves two documents.
		DBCollection coll = seed("removes", 4);
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "removes", 10);
			whenShown("Remove Documents", s -> {
				find(s, Text.class).get(0).setText("{ age: { $lt: 23 } }");
				whenShown("Remove Documents", info -> press(info, "OK"));
				press(s, "OK");
			});
			part.removeDocuments(false);
			waitFor(() -> coll.count() == 2);
			waitFor(() -> !part.busy && part.getDocumentList().size() == 2);
			assertEquals(null, document(part, 1));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void copiesDocumentsAndPastesThemBack() {
		DBCollection coll = seed("copies", 3);
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "copies", 10);
			select(part, document(part, 1), document(part, 3));
			part.copyDocuments();
			waitFor(() -> !part.busy && !part.pendingRefresh);
			// The clipboard must hold only the two selected documents, p1 and p3.
			String copied = ResultsPanelBase2.readClipboardText(display);
			assertTrue(copied.contains("\"p1\"") && copied.contains("\"p3\"") && !copied.contains("\"p2\""), copied);
			String[] reported = new String[1];
			whenShown("Paste Documents", s -> {
				// The second dialog titled Paste Documents reports the outcome. Its label
				// containing "imported" is captured before Close is pressed.
				whenShown("Paste Documents", prompt -> {
					reported[0] = find(prompt, org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText())
							.filter(t -> t.contains("imported")).findFirst().orElse(null);
					press(prompt, "Close");
				});
				press(s, "OK");
			});
			part.pasteDocuments();
			// Both ids exist already, so the pasted copies get new ones.
			waitFor(() -> coll.count() == 5);
			assertEquals(2, coll.count(new BasicDBObject("name", "p3")));
			// The panel reports the import and its status ends.
			waitFor(() -> reported[0] != null && !part.busy);
			assertTrue(reported[0].startsWith("2 documents imported."), reported[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void editsADocumentAsJsonAndReportsBadJson() {
		DBCollection coll = seed("jsonedits", 2);
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "jsonedits", 10);
			select(part, document(part, 1));
			String[] shown = new String[1];
			boolean[] reported = new boolean[1];
			whenShown("Document JSON Editor", s -> {
				StyledText text = find(s, StyledText.class).get(0);
				shown[0] = text.getText();
				// The closing brace is missing, so pressing Update raises the parse error dialog.
				// After OK on that dialog, the editor shows again and is given valid JSON.
				text.setText("{ _id: 1, name: 'renamed' ");
				whenShown("JSON Parse Error", err -> {
					reported[0] = true;
					press(err, "OK");
					whenShown("Document JSON Editor", again -> {
						find(again, StyledText.class).get(0).setText("{ _id: 1, name: 'renamed', extra: [1, 2] }");
						press(again, "Update");
					});
				});
				press(s, "Update");
			});
			part.editDocumentJson();
			waitFor(() -> "renamed".equals(coll.findOne(new BasicDBObject("_id", 1)).get("name")));
			assertTrue(shown[0].contains("\"p1\""), shown[0]);
			assertTrue(reported[0]);
			DBObject stored = coll.findOne(new BasicDBObject("_id", 1));
			// The stored document is replaced, not merged, so age is gone and extra is new.
			assertEquals(null, stored.get("age"));
			assertEquals(2, ((List<?>) stored.get("extra")).size());
			waitFor(() -> !part.busy && "renamed".equals(document(part, 1).getChild("name").getValue()));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theTreeShowsKeysInAlphabeticalOrderWhenChosen() {
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, 10);
			org.eclipse.jface.viewers.TreeViewer viewer = part.controller.getTreeView().getTreeViewer();
			// The tree is expanded again after each change so that the shown keys are rebuilt.
			// Underscore sorts before lowercase letters, so _id stays first in alphabetical order,
			// while the other order follows insertion.
			part.setKeysAlpha(true);
			viewer.expandToLevel(document(part, 1), 1);
			assertEquals(List.of("_id", "age", "name"), keys(viewer.getTree().getItem(0)));
			part.setKeysAlpha(false);
			viewer.expandToLevel(document(part, 1), 1);
			assertEquals(List.of("_id", "name", "age"), keys(viewer.getTree().getItem(0)));
		} finally {
			shell.dispose();
		}
	}

	static List<String> keys(org.eclipse.swt.widgets.TreeItem item) {
		List<String> keys = new ArrayList<>();
		for (org.eclipse.swt.widgets.TreeItem child : item.getItems()) {
			keys.add(child.getText());
		}
		return keys;
	}

	@Test
	void countsTheDocumentsTheQueryMatches() {
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, 2);
			part.setQueryText("{ age: { $gt: 22 } }");
			// The count ignores the page size of 2 and counts every match, ids 3, 4 and 5.
			// documentCount stays null until the count is done.
			part.countDocuments(false);
			waitFor(() -> part.documentCount != null);
			assertEquals(3L, part.documentCount);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void removesAFieldFromEveryDocumentAndAddsAnElementInTheTreeView() {
		DBCollection coll = seed("fields", 3);
		// Only document 1 gets a tags array, with one element, to receive the added element later.
		coll.update(new BasicDBObject("_id", 1), new BasicDBObject("$set", new BasicDBObject("tags", List.of("a"))));
		Shell shell = new Shell(display);
		try {
			TextEditorPart part = open(shell, "fields", 10);
			select(part, document(part, 2).getChild("age"));
			whenShown("Remove Field", s -> {
				Combo action = find(s, Combo.class).get(0);
				// Index 1 of the action combo removes age from every document, not just from the
				// selected one.
				action.select(1);
				action.notifyListeners(SWT.Selection, new Event());
				whenShown("Remove Field", prompt -> press(prompt, "Close"));
				press(s, "Remove");
			});
			part.removeItem();
			waitFor(() -> coll.count(new BasicDBObject("age", new BasicDBObject("$exists", true))) == 0);
			waitFor(() -> !part.busy);
			select(part, document(part, 1).getChild("tags"));
			whenShown("Add Element", s -> {
				// The second text field takes the value, which is appended at index 1 of tags.
				find(s, Text.class).get(1).setText("b");
				press(s, "OK");
			});
			part.addElement();
			waitFor(() -> ((List<?>) coll.findOne(new BasicDBObject("_id", 1)).get("tags")).size() == 2);
			assertEquals("b", ((List<?>) coll.findOne(new BasicDBObject("_id", 1)).get("tags")).get(1));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void followsADbRefToItsDocumentInANewTab() {
		DBCollection coll = seed("refs", 1);
		coll.update(new BasicDBObject("_id", 1),
				new BasicDBObject("$set", new BasicDBObject("owner", new com.mongodb.DBRef("owners", 7))));
		seed("owners", 8);
		MainWindow window = new MainWindow(display);
		ServiceManager services = new ServiceManager();
		services.setMainWindow(window);
		window.controller = services;
		boolean[] busy = new boolean[1];
		// This watcher stays set up for the whole test. A Busy dialog would set the flag, and the
		// test requires that it never appears.
		whenShown("Busy", s -> {
			busy[0] = true;
			press(s, "OK");
		});
		try {
			TextEditorPart part = window.openCollection(connection, "shop", "refs", 10);
			waitFor(() -> !part.busy && part.getDocumentList() != null && part.getDocumentList().size() == 1);
			select(part, document(part, 1).getChild("owner"));
			new FollowReferenceListener(part).widgetSelected(null);
			// The editor is read once, right after the listener returns, so the new tab must
			// already be selected by then; only its loading is awaited.
			TextEditorPart target = window.findTextEditor(window.screenTabs);
			waitFor(() -> target != part && !target.busy && target.getDocumentList() != null
					&& target.getDocumentList().size() == 1);
			assertEquals("owners", target.collection);
			assertEquals("p7", document(target, 7).getChild("name").getValue());
			assertTrue(!busy[0]);
		} finally {
			window.getShell().dispose();
		}
	}

	@Test
	void aQueryThatDoesNotParseIsReportedWithItsField() {
		CollectionExporter service = new CollectionExporter();
		JsonSyntaxException e = assertThrows(JsonSyntaxException.class,
				() -> service.find(connection, "shop", "people", null, "{}", "{ name: }", "{}", 0, 0, 10, 0));
		assertEquals(1, e.getField());
	}
}
