/*
 * Resets the collection choice and reloads the collection combo after a database is picked.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseSelectionListener3 extends SelectionAdapter {

	final CurrentOperationsPanel panel;

	DatabaseSelectionListener3( CurrentOperationsPanel panel ) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		super.widgetSelected( e );
		// With null, indexOf finds nothing, so populateCollections selects the all-collections
		// entry.
		panel.collection = null;
		panel.refreshCollections();
	}
}
