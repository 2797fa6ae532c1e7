/*
 * Runs once a binary value has been written and posts the status text through asyncExec, so run
 * may be called off the UI thread.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

/** Reports a binary value saved to its file. */
class SaveCallback implements Runnable {

	final ResultsPanelBase2 panel;
	final Shell shell;

	SaveCallback(ResultsPanelBase2 panel, Shell shell) {
		this.panel = panel;
		this.shell = shell;
	}

	@Override
	public void run() {
		// A disposed shell has nothing left to post to, so the message is dropped once the window
		// is closed.
		if (!shell.isDisposed()) {
			shell.getDisplay().asyncExec(() -> panel.statusLabel.setText("Value saved to file"));
		}
	}
}
