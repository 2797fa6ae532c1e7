/*
 * Opens an error dialog over the shell when run, unless that shell has already been disposed.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

/** Shows an error message over a shell, unless it is gone. */
class ErrorRunnable implements Runnable {

	final Shell shell;
	final String title;
	final String message;

	ErrorRunnable(Shell shell, String title, String message) {
		this.shell = shell;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		// A shell closed before this runs would throw if used, so the message is dropped.
		if (!shell.isDisposed()) {
			Dialogs.openError(shell, title, message);
		}
	}
}
