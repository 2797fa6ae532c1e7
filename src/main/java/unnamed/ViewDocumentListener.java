/*
 * On selection, asks the query panel to show its document JSON dialog; nothing from the event is
 * used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** View Document. */
class ViewDocumentListener extends SelectionAdapter {

	final QueryPanel panel;

	ViewDocumentListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.viewDocumentJsonDialog();
	}
}
