/*
 * Runs a task synchronously on the calling thread while the shell's display shows the busy cursor,
 * and returns when the task ends.
 */
package unnamed;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;

/** Runs UI work with the busy cursor over a shell. */
public final class UiTasks {

	private UiTasks() {
	}

	public static void run(Shell shell, Runnable task) {
		BusyIndicator.showWhile(shell.getDisplay(), task);
	}
}
