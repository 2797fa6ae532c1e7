/*
 * Forwards a selection to the query panel's showDefaultSearchDialog, which handles the history
 * search itself.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Search Query History. */
class SearchHistoryListener extends SelectionAdapter {

	final QueryPanel panel;

	SearchHistoryListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.showDefaultSearchDialog();
	}
}
