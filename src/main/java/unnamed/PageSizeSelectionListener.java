/*
 * Picking a size from the combo list reloads from the current page offset with readPageSize, with
 * no busy or size check, unlike focus loss.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the current page again in the chosen page size. */
class PageSizeSelectionListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	PageSizeSelectionListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.navigateToPage(panel.pageOffset, panel.readPageSize());
	}
}
