/*
 * Keeps the current-operations panel's operation type bar enabled exactly while the Show Sys Ops
 * button is unchecked.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Show Sys Ops ignores every other filter, so the operation type bar is disabled while it is on. */
class ShowSysOpsListener extends SelectionAdapter {

	final CurrentOperationsPanel panel;

	ShowSysOpsListener(CurrentOperationsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reads the button state after the click, so checking it disables the bar and unchecking
		// it enables the bar again.
		panel.operationTypeBar.setEnabled(!panel.showSysOpsButton.getSelection());
	}
}
