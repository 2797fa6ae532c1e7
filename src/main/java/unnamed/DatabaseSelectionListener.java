/*
 * Refills the dialog's collection drop-down whenever a database is picked, asking the dialog's
 * connection for the collection names of the database text now shown.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseSelectionListener extends SelectionAdapter {

	final FollowReferenceDialog dialog;
	DatabaseSelectionListener(FollowReferenceDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.collectionCombo.removeAll();
		List<String> cols = dialog.connection.getCollectionNames(dialog.databaseCombo.getText(), false, null);
		for (String col : cols) {
			dialog.collectionCombo.add(col);
		}
	}
}
