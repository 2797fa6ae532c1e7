/*
 * Builds a MainWindow on the default display, adds tabs to its ScreenTabs and fires menu items by
 * hand to check that split, close, save, undo and select all act on the active tab. Menu items are
 * found by text prefix, so labels followed by accelerator text still match. Events queued by a
 * step are run with runPending before the next check. Script tabs are local classes that implement
 * ConnectionProvider with empty methods, except the one a test counts. Each test disposes its
 * window's shell at the end.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

/** The main window's menus act on its active tab. */
class EditorContextTest extends TemporaryHomeTest {

	@Test
	void splitAndCloseReachTheActiveTab() {
		MainWindow window = new MainWindow(Display.getDefault());
		ScreenTabs tabs = window.screenTabs;
		ClosableTabItem first = addTab(tabs, "first");
		ClosableTabItem second = addTab(tabs, "second");
		tabs.selectTab(second);
		// Lets the work queued by selecting the tab finish before the menu acts.
		runPending();

		select(window.menus.viewMenu, "Split &Vertically");
		runPending();
		// The split must leave the active tab last in getAllTabs and in a folder different from
		// the first tab's.
		ClosableTabItem moved = tabs.getAllTabs()[tabs.getAllTabs().length - 1];
		assertEquals("second", moved.getText());
		assertTrue(moved.getFolder() != first.getFolder());

		// What clicking the moved tab does.
		tabs.setActiveTab(moved);
		select(window.menus.fileMenu, "&Close Tab");
		runPending();
		assertTrue(moved.isDisposed());
		assertFalse(first.isDisposed());
		// One tab left means Close removed only the active tab and not first.
		assertEquals(1, tabs.countTabs());
		window.getShell().dispose();
	}

	@Test
	void saveFileGoesToTheActiveScriptTabOnly() {
		MainWindow window = new MainWindow(Display.getDefault());
		ScreenTabs tabs = window.screenTabs;
		ClosableTabItem scriptTab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		// A one-element array, so the local class can increment the count.
		int[] saves = new int[1];
		class ScriptTab extends org.eclipse.swt.widgets.Composite implements ConnectionProvider {
			ScriptTab() {
				super(scriptTab.getFolder(), SWT.NONE);
			}

			public void openScript() {
			}

			public void saveScript() {
				saves[0]++;
			}

			public void saveScriptAs() {
			}

			public void revertScript() {
			}
		}
		scriptTab.setControl(new ScriptTab());
		ClosableTabItem plain = addTab(tabs, "plain");
		// The plain tab's control is a Label, not a ConnectionProvider, so saveFile must not reach
		// the script tab.
		tabs.selectTab(plain);
		window.saveFile();
		assertEquals(0, saves[0]);

		tabs.selectTab(scriptTab);
		window.saveFile();
		assertEquals(1, saves[0]);
		window.getShell().dispose();
	}

	@Test
	void theEditMenuUndoesInTheActiveScriptEditor() {
		MainWindow window = new MainWindow(Display.getDefault());
		ScreenTabs tabs = window.screenTabs;
		ClosableTabItem scriptTab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		class ScriptTab extends org.eclipse.swt.widgets.Composite implements ConnectionProvider {
			final EditorPanel editor;

			ScriptTab() {
				super(scriptTab.getFolder(), SWT.NONE);
				setLayout(new org.eclipse.swt.layout.FillLayout());
				editor = new EditorPanel(this, SWT.NONE, EditorPanel.EDITABLE);
			}

			public void openScript() {
			}

			public void saveScript() {
			}

			public void saveScriptAs() {
			}

			public void revertScript() {
			}
		}
		ScriptTab script = new ScriptTab();
		scriptTab.setControl(script);
		tabs.selectTab(scriptTab);
		// Text inserted through the widget gives Undo something to revert, back to an empty
		// document.
		script.editor.getViewer().getTextWidget().insert("db.items.find()");

		// What opening the Edit menu does: the script editor's state enables Undo, not Redo.
		window.menus.editMenu.notifyListeners(SWT.Show, new Event());
		assertTrue(item(window.menus.editMenu, "&Undo").getEnabled());
		assertFalse(item(window.menus.editMenu, "&Redo").getEnabled());

		select(window.menus.editMenu, "&Undo");
		assertEquals("", script.editor.getDocument().get());
		window.getShell().dispose();
	}

	@Test
	void selectAllActsOnTheTabHoldingTheFocus() {
		MainWindow window = new MainWindow(Display.getDefault());
		ScreenTabs tabs = window.screenTabs;
		ClosableTabItem scriptTab = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		EditorPanel editor = new EditorPanel(scriptTab.getFolder(), SWT.NONE, EditorPanel.EDITABLE);
		scriptTab.setControl(editor);
		tabs.selectTab(scriptTab);
		org.eclipse.swt.custom.StyledText text = editor.getViewer().getTextWidget();
		text.setText("db.items.find()");
		// The shell must be open for forceFocus to take effect, and Select All follows the control
		// that holds the focus.
		window.getShell().open();
		text.forceFocus();
		runPending();

		select(window.menus.editMenu, "Select &All");
		assertEquals("db.items.find()", text.getSelectionText());
		window.getShell().dispose();
	}

	/**
	 * Returns the first item whose text starts with text and fails the test when none does.
	 */
	private static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().startsWith(text)) {
				return item;
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	private static ClosableTabItem addTab(ScreenTabs tabs, String text) {
		ClosableTabItem item = tabs.addTab(tabs.getActiveFolder(), SWT.CLOSE);
		item.setText(text);
		item.setControl(new Label(item.getFolder(), SWT.NONE));
		return item;
	}

	/**
	 * Same prefix match as item, but fires Selection on the item found.
	 */
	private static void select(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().startsWith(text)) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	/**
	 * Dispatches queued events until none are left; it never sleeps, so only work that is already
	 * posted runs.
	 */
	private static void runPending() {
		while (Display.getDefault().readAndDispatch()) {
		}
	}
}
