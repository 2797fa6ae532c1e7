/*
 * Forwards clicks on the clipboard button to JsonImportPage.addFromClipboard, which appends a
 * clipboard source to the list.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClipboardListener extends SelectionAdapter {
	
	final JsonImportPage page;
	
	ClipboardListener(JsonImportPage page) {
		super();
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.addFromClipboard();
	}
}
