/*
 * Goes back to the first page of results, keeping the panel's current page size.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the first page. */
class FirstPageSelectionListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	FirstPageSelectionListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Pages are numbered from 0.
		panel.navigateToPage(0, panel.pageSize);
	}
}
