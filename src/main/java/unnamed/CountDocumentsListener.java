/*
 * Forwards the menu click to the query panel's countDocuments, passing true for its flag. The
 * listener keeps only that panel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Counts the documents matching the query and shows the total. */
class CountDocumentsListener extends SelectionAdapter {

	final QueryPanel panel;

	CountDocumentsListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.countDocuments(true);
	}
}
