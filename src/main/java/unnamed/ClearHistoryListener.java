/*
 * Clears the query history through the static QueryHistoryEntry.clearHistory, the same for every
 * panel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Clear Query History. */
class ClearHistoryListener extends SelectionAdapter {

	final QueryPanel panel;

	ClearHistoryListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		QueryHistoryEntry.clearHistory();
	}
}
