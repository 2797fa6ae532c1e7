package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards clicks on the remove button to JsonImportPage.removeSelectedSources, which drops the
 * table's selected rows.
 */
class RemoveFilesListener extends SelectionAdapter {
	
	final JsonImportPage page;
	
	RemoveFilesListener(JsonImportPage page) {
		super();
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.removeSelectedSources();
	}
}
