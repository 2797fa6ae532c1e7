/*
 * Selection listener that moves keyboard focus straight to the query panel's query text, reading
 * the panel's field directly.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Query Builder button: puts the focus on the query field. */
class QueryBuilderToggleListener extends SelectionAdapter {

	final QueryPanel panel;

	QueryBuilderToggleListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.queryText.setFocus();
	}
}
