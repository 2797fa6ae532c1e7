/*
 * Opens the shell methods reference of the MongoDB manual with the platform's default program when
 * the link is selected, through SWT's Program.launch.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMethodsLinkListener extends SelectionAdapter {
	final ShellPanel panel;

	ShellMethodsLinkListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The shell methods reference of the MongoDB manual.
		org.eclipse.swt.program.Program.launch("https://docs.mongodb.com/manual/reference/method/");
	}
}
