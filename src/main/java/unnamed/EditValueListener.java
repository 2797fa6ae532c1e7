/*
 * Forwards any selection to the results panel's editValue; the event's details are not used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Edit Value / Type. */
class EditValueListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	EditValueListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.editValue();
	}
}
