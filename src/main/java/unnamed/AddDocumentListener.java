/*
 * Passes the selection to QueryPanel.insertDocument without reading the event; all the work
 * happens in the panel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Add Document. */
class AddDocumentListener extends SelectionAdapter {

	final QueryPanel panel;

	AddDocumentListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.insertDocument();
	}
}
