/*
 * Runs the whole script in the shell panel when its control is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteAllListener extends SelectionAdapter {
	final ShellPanel panel;

	ExecuteAllListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.executeScript();
	}
}
