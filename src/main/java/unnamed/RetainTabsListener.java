/*
 * Forwards every selection of the widget it listens to straight to the shell panel's
 * toggleRetainTabs, keeping no state of its own.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RetainTabsListener extends SelectionAdapter {
	final ShellPanel panel;

	RetainTabsListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.toggleRetainTabs();
	}
}
