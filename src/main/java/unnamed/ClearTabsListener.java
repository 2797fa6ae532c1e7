/*
 * Passes a selection event straight to the shell panel's clearResultTabs, which does all the work.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearTabsListener extends SelectionAdapter {
	final ShellPanel panel;

	ClearTabsListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.clearResultTabs();
	}
}
