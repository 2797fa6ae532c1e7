/*
 * Forwards the menu click to the results panel's copySelection with CopyKind.VALUE, asking for the
 * selected value as JSON.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copy Value (as JSON). */
class CopyValueListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CopyValueListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.VALUE);
	}
}
