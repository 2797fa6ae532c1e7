/*
 * Receives the exception of a failed write. Unless the shell is gone, it queues an error dialog on
 * the UI thread that names the destination file and the exception's message.
 */
package unnamed;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

/** Reports that a binary value could not be written to its file. */
class SaveErrorCallback implements Consumer<Exception> {

	final ResultsPanelBase2 panel;
	final Shell shell;
	final File destination;

	SaveErrorCallback(ResultsPanelBase2 panel, Shell shell, File destination) {
		this.panel = panel;
		this.shell = shell;
		this.destination = destination;
	}

	@Override
	public void accept(Exception error) {
		// Once the shell is disposed, the failure is dropped without any report.
		if (!shell.isDisposed()) {
			shell.getDisplay().asyncExec(new ErrorRunnable(shell, "Save to File",
					"Error writing to file " + destination + ":\n" + error.getMessage()));
		}
	}
}
