/*
 * Asks the shell panel to offer saving its script when its window closes.
 */
package unnamed;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/** Before the window closes, an opened script with unsaved changes may be saved. */
class ShellCloseListener extends ShellAdapter {
	final ShellPanel panel;

	ShellCloseListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void shellClosed(ShellEvent event) {
		// A disposed panel is skipped, since its editor can no longer be prompted.
		if (!panel.isDisposed()) {
			panel.promptSaveChanges();
		}
	}
}
