/*
 * Selection listener that asks its shell panel to toggle raw shell mode; it holds only the panel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RawShellListener extends SelectionAdapter {
	final ShellPanel panel;

	RawShellListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.toggleRawShell();
	}
}
