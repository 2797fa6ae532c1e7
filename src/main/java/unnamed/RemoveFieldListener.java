/*
 * Selection handler that calls removeItem on the results panel, the same call the element listener
 * makes.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Remove Field. */
class RemoveFieldListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RemoveFieldListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.removeItem();
	}
}
