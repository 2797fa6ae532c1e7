/*
 * Selection handler that calls the results panel's onRefresh; nothing in the event is read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Refresh View. */
class RefreshViewListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RefreshViewListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.onRefresh();
	}
}
