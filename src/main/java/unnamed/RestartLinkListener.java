/*
 * Selection handler that asks the ShellPanel to restart its shell; the event is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RestartLinkListener extends SelectionAdapter {
	final ShellPanel panel;

	RestartLinkListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.restartShell();
	}
}
