/*
 * Forwards any selection to the query panel's JSON document editor; the event's details are not
 * used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Edit Document. */
class EditDocumentListener extends SelectionAdapter {

	final QueryPanel panel;

	EditDocumentListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.editDocumentJson();
	}
}
