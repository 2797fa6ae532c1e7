/*
 * Selection listener for the dialog's links: the clicked link's text is taken as the address and
 * handed to the platform's program launcher to open.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens a link of the preferences dialog in the browser. */
class LinkListener extends SelectionAdapter {

	final PreferencesDialog dialog;

	LinkListener(PreferencesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(e.text);
	}
}
