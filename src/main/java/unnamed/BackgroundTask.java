/*
 * Declares run abstract again, so each subclass has to supply the work itself.
 */
package unnamed;

/**
 * Work run off the UI thread by {@link BackgroundTaskRunner}. An exception thrown from run() is
 * reported to the task's callback as a failure.
 */
public abstract class BackgroundTask implements Runnable {

    @Override
    public abstract void run();
}
