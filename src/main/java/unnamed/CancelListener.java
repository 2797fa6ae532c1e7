/*
 * Cancelling works by clearing the panel's status; this listener only passes the selection on to
 * clearStatus.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Stops waiting for the running operation; its result is then discarded. */
class CancelListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CancelListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.clearStatus();
	}
}
