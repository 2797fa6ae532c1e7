/*
 * Forwards each selection of its control to openScript on the shell panel given at construction;
 * default selection does nothing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenScriptListener extends SelectionAdapter {
	final ShellPanel panel;

	OpenScriptListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.openScript();
	}
}
