/*
 * Stores the validate checkbox state on the JSON page and applies it to every source already
 * listed.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ValidateToggleListener extends SelectionAdapter {
	
	final Button validateButton;
	final JsonImportPage page;
	
	ValidateToggleListener(JsonImportPage page, Button validateButton) {
		super();
		this.page = page;
		this.validateButton = validateButton;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.validateJson = validateButton.getSelection();
		// Files added later pick up the setting from validateJson in addSourceFiles.
		page.sources.forEach(s -> s.setValidateJson(page.validateJson));
	}
}
