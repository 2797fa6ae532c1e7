/*
 * Forwards clicks on the JSON page's add button to JsonImportPage.addSourceFiles, which opens the
 * file picker.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFilesListener extends SelectionAdapter {
	
	final JsonImportPage page;
	
	AddFilesListener(JsonImportPage page) {
		super();
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.addSourceFiles();
	}
}
