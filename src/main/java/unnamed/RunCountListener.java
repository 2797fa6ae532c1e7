/*
 * Forwards a selection to the query panel's countDocuments, always passing false.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Run count(...). */
class RunCountListener extends SelectionAdapter {

	final QueryPanel panel;

	RunCountListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.countDocuments(false);
	}
}
