/*
 * Asks for a piece of query text, starting from the given filter, collects the history entries
 * whose text contains it, and shows them in a pop-up menu at the mouse. Picking one of them runs
 * it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

/**
 * Asks for part of a query and lists the history entries of this collection that contain it; the
 * one picked runs.
 */
class HistorySearchTask implements Runnable {

	final QueryPanel panel;
	final String filter;

	HistorySearchTask(QueryPanel panel, String filter) {
		this.panel = panel;
		this.filter = filter;
	}

	@Override
	public void run() {
		InputDialog dialog = new InputDialog(panel.getShell(), "Search Query History", "Part of the query:", filter, null);
		if (dialog.open() != Window.OK) {
			return;
		}
		String text = dialog.getValue().trim();
		List<QueryHistoryEntry> matches = new ArrayList<>();
		for (QueryHistoryEntry entry : QueryHistoryEntry.getHistory()) {
			// A case-sensitive substring match on the entry's text. An empty input matches every
			// entry.
			if (entry.toString().contains(text)) {
				matches.add(entry);
			}
		}
		Menu menu = new Menu(panel.getShell(), SWT.POP_UP);
		// fill also drops matches from other databases or collections and caps the list at 20
		// items.
		new HistoryMenuListener(panel).fill(menu, matches);
		menu.setLocation(panel.getDisplay().getCursorLocation());
		menu.setVisible(true);
	}
}
