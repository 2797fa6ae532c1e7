/*
 * Passes the selection to ResultsPanelBase2.addField without reading the event; the panel does
 * everything else.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Add Field/Value. */
class AddFieldValueListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	AddFieldValueListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.addField();
	}
}
