/*
 * When a field gains focus, asks the panel to refresh its status bar through selectionChanged, but
 * only while the panel, its controller and its status label all still exist.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** A view or query field of the panel taking the focus shows what is selected in the status bar. */
class PageSizeFocusAdapter extends FocusAdapter {

	final ResultsPanelBase2 panel;

	PageSizeFocusAdapter(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (!panel.isDisposed() && panel.controller != null && panel.statusLabel != null && !panel.statusLabel.isDisposed()) {
			panel.selectionChanged();
		}
	}
}
