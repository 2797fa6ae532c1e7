/*
 * Passes the selection to ResultsPanelBase2.addSubField without reading the event; the panel does
 * all the work of adding the field.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Add Field (Column): fills the empty cell of the table. */
class AddFieldColumnListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	AddFieldColumnListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.addSubField();
	}
}
