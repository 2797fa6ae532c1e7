/*
 * Meant to run off the UI thread: it sleeps, then queues showProgress on the display's UI thread
 * with the generation and the mode it was created with.
 */
package unnamed;

import org.eclipse.swt.widgets.Display;

/**
 * Shows the progress bar only if the operation still runs after half a second, so quick
 * operations do not flicker.
 */
class DelayedStatusTask implements Runnable {

	static final long DELAY_MILLIS = 500;

	final ResultsPanelBase2 panel;
	final Display display;
	final int generation;
	final boolean indeterminate;

	DelayedStatusTask(ResultsPanelBase2 panel, Display display, int generation, boolean indeterminate) {
		this.panel = panel;
		this.display = display;
		this.generation = generation;
		this.indeterminate = indeterminate;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(DELAY_MILLIS);
		} catch (InterruptedException e) {
			// An interrupt during the wait ends the task quietly, so no progress is queued.
			return;
		}
		// asyncExec on a disposed display would throw, so a closed display gets nothing.
		if (!display.isDisposed()) {
			display.asyncExec(() -> panel.showProgress(generation, indeterminate));
		}
	}
}
