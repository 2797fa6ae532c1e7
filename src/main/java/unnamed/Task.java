/*
 * Wraps work in a Runnable whose done callback runs after execute even when execute throws; any
 * exception still propagates after the callback.
 */
package unnamed;

/** Work the main window runs once it is open; the done callback runs after it on the UI thread. */
public abstract class Task implements Runnable {

	private Runnable onDone;

	public void setOnDone(Runnable onDone) {
		this.onDone = onDone;
	}

	protected abstract void execute();

	@Override
	public void run() {
		try {
			execute();
		} finally {
			if (onDone != null) {
				onDone.run();
			}
		}
	}
}
