/*
 * Forwards a selection to the shell panel's saveScriptAs, which does the choosing and writing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveScriptAsListener extends SelectionAdapter {
	final ShellPanel panel;

	SaveScriptAsListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.saveScriptAs();
	}
}
