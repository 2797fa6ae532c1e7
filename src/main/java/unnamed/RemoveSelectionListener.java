/*
 * Revokes the roles currently selected in the browser each time the attached widget fires a
 * selection event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
	final FunctionBrowser browser;

	RemoveSelectionListener(FunctionBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		browser.revokeSelectedRoles();
	}

}
