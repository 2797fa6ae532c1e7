/*
 * Fills the shell editor's context menu once, on its first showing, and resets the run items'
 * enablement on every showing. Every item is inserted at index 0, above the one before it, so the
 * menu reads Execute Entire Script, Execute Statement at Cursor, Execute Selection, Toggle
 * Comment, a separator, then the items the menu already had.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The editor's context menu gets the run and comment actions on its first showing; the run
 * actions are enabled while a run may start, the selection one only with a selection.
 */
class EditorMenuListener extends MenuAdapter {
	final ShellPanel panel;
	final Menu menu;
	private MenuItem executeAll;
	private MenuItem executeCursor;
	private MenuItem executeSelection;

	EditorMenuListener(ShellPanel panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent event) {
		// executeAll doubles as the built flag: it is assigned last, so it stays null until every
		// item exists.
		if (executeAll == null) {
			new MenuItem(menu, SWT.SEPARATOR, 0);
			MenuItem comment = new MenuItem(menu, SWT.PUSH, 0);
			comment.setText("Toggle Comment\tCtrl+/");
			comment.addListener(SWT.Selection, e -> panel.toggleComment());
			executeSelection = item("Execute Selection\tF9", panel::executeSelection);
			executeCursor = item("Execute Statement at Cursor\tF6", panel::executeStatementAtCursor);
			executeAll = item("Execute Entire Script\tF5", panel::executeScript);
		}
		// Runs are offered only while none is executing and the toolbar is enabled; Execute
		// Selection also needs selected text.
		boolean idle = !panel.executing && panel.toolBar.isEnabled();
		executeAll.setEnabled(idle);
		executeCursor.setEnabled(idle);
		executeSelection.setEnabled(idle && panel.isTextSelected());
	}

	private MenuItem item(String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH, 0);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}
}
