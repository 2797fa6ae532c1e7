/*
 * Forwards a selection on its widget to the query panel's explainQuery, which does all the work.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Run explain(...). */
class RunExplainListener extends SelectionAdapter {

	final QueryPanel panel;

	RunExplainListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.explainQuery();
	}
}
