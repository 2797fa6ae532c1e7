/*
 * Forwards a selection to the shell panel's saveScript, the same call the save item's button part
 * makes.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveScriptListener extends SelectionAdapter {
	final ShellPanel panel;

	SaveScriptListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.saveScript();
	}
}
