/*
 * Forwards any selection to the results panel's openObjectIdEditor; the event's details are not
 * used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Edit Value / Type of an id: asks where it points first. */
class EditValueAltListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	EditValueAltListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.openObjectIdEditor();
	}
}
