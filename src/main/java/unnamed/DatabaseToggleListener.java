/*
 * Keeps the archive page's filter controls in step when the database checkbox is clicked: the
 * database box and the collection checkbox both follow its state.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DatabaseToggleListener extends SelectionAdapter {
	
	final Button databaseButton;
	final Button collectionButton;
	final ArchiveImportPage page;
	
	DatabaseToggleListener(ArchiveImportPage page, Button databaseButton, Button collectionButton) {
		super();
		this.page = page;
		this.databaseButton = databaseButton;
		this.collectionButton = collectionButton;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.databaseText.setEnabled(databaseButton.getSelection());
		collectionButton.setEnabled(databaseButton.getSelection());
		// The collection box needs both checkboxes to be checked. Unchecking the database
		// therefore also drops the collection filter, while the collection checkbox keeps its
		// state for when the database is checked again.
		page.collectionText.setEnabled(collectionButton.getSelection() && databaseButton.getSelection());
	}
}
