/*
 * Resets the roles shown in the browser by calling resetRoles whenever the attached widget is
 * selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener2 extends SelectionAdapter {
	final FunctionBrowser browser;

	ResetSelectionListener2(FunctionBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		browser.resetRoles();
	}

}
