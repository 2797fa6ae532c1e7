/*
 * Forwards a selection to the query panel, running the query for its first page: offset 0, sized
 * by the panel's pageSize.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Run find(...). */
class RunFindListener extends SelectionAdapter {

	final QueryPanel panel;

	RunFindListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.runQueryPage(panel.pageSize, 0);
	}
}
