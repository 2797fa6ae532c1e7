/*
 * Selection handler that calls removeItem on the results panel, which picks the element to remove.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Remove Element. */
class RemoveElementListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RemoveElementListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.removeItem();
	}
}
