/*
 * Forwards a button or menu selection to QueryPanel.refresh; the event's details are not used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Refresh: runs the query again. */
class RefreshResultsListener extends SelectionAdapter {

	final QueryPanel panel;

	RefreshResultsListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.refresh();
	}
}
