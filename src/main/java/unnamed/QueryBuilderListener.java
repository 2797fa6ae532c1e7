/*
 * Selection listener that only moves keyboard focus to the results panel it was given.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Query Builder: puts the focus on the panel. */
class QueryBuilderListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	QueryBuilderListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setFocus();
	}
}
