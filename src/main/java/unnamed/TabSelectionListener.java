/*
 * Does the same update as TabFocusListener, but on selection instead of focus. The host learns
 * whether the panel has an active result, so its menus enable or disable with the newly selected
 * tab.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A result tab was selected: the window's document menus follow whether it shows documents. */
class TabSelectionListener extends SelectionAdapter {
	final ShellPanel panel;
	final CTabFolder folder;

	TabSelectionListener(ShellPanel panel, CTabFolder folder) {
		this.panel = panel;
		this.folder = folder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.host.showResults(panel.getActiveResult() != null, panel.getShell());
	}
}
