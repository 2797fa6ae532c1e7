/*
 * Rebuilds the history menu each time it is shown, keeping only entries of the panel's current
 * database and collection. The same fill method also serves the search results, with a
 * caller-given list of entries.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills the history menu with the queries run on this collection, newest first. */
class HistoryMenuListener extends MenuAdapter {

	static final int MAX_ITEMS = 20;

	final QueryPanel panel;

	HistoryMenuListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void menuShown(MenuEvent e) {
		fill((Menu) e.widget, QueryHistoryEntry.getHistory());
	}

	void fill(Menu menu, java.util.List<QueryHistoryEntry> entries) {
		// The menu is reused, so items from the last showing are removed first.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		int n = 0;
		for (QueryHistoryEntry entry : entries) {
			if (!entry.databaseName.equals(panel.getDatabase()) || !entry.collectionName.equals(panel.getPrefix())) {
				continue;
			}
			// The count is compared before it is raised. After 20 items n is 20, and the 21st
			// match breaks, so at most MAX_ITEMS items are added.
			if (n++ == MAX_ITEMS) {
				break;
			}
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(StringUtils2.abbreviate(entry.toString(), 120));
			item.addListener(SWT.Selection, ev -> {
				panel.applyHistoryEntry(entry);
				// Picking an entry loads it into the panel and runs its first page with the
				// panel's page size.
				panel.runQueryPage(panel.pageSize, 0);
			});
		}
		// n stays 0 only when no entry matched, and the menu then shows a disabled placeholder.
		if (n == 0) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText("(empty)");
			item.setEnabled(false);
		}
	}
}
