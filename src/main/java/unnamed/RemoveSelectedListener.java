/*
 * Selection handler that calls removeSelectedItems on the results panel, which reads its own
 * selection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Remove Selected Items. */
class RemoveSelectedListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RemoveSelectedListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.removeSelectedItems();
	}
}
