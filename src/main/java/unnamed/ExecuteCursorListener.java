/*
 * Runs the statement at the caret in the shell panel when its control is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteCursorListener extends SelectionAdapter {
	final ShellPanel panel;

	ExecuteCursorListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.executeStatementAtCursor();
	}
}
