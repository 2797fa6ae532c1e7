/*
 * Forwards a selection to the query panel's readDocument and keeps no state beyond that panel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Run findOne(...). */
class RunFindOneListener extends SelectionAdapter {

	final QueryPanel panel;

	RunFindOneListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.readDocument();
	}
}
