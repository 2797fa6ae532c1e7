/*
 * When the page-size combo loses focus, reloads from the current page offset at the typed size.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Leaving the page-size combo applies a typed size. */
class PageSizeFocusListener extends FocusAdapter {

	final ResultsPanelBase2 panel;

	PageSizeFocusListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Skipped while busy, when the visible rows already equal the size, or once isEOF is true;
		// showing 50 rows with 100 typed reloads the page.
		if (!panel.busy && panel.countVisibleDocuments() != panel.readPageSize() && !panel.isEOF()) {
			panel.navigateToPage(panel.pageOffset, panel.readPageSize());
		}
	}
}
