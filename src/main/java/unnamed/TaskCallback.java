/*
 * Base for objects a background task reports to. fail, and any subclass method using post, queues
 * the call on the default Display with asyncExec, so consumers run on the UI thread.
 */
package unnamed;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * The receiving end of a background task: its result and its failure are handed to the caller's
 * consumers on the UI thread.
 */
public abstract class TaskCallback {

    private final Consumer<String> onError;

    protected TaskCallback(Consumer<String> onError) {
        this.onError = onError;
    }

    /** Reports the failure message to the error consumer. */
    public void fail(String message) {
        post(() -> {
            // A null error consumer makes failures silent.
            if (onError != null) {
                onError.accept(message);
            }
        });
    }

    /** Runs the action on the UI thread, unless the display is gone. */
    protected void post(Runnable action) {
        Display display = Display.getDefault();
        // Once the display is disposed, the action is dropped instead of queued.
        if (!display.isDisposed()) {
            display.asyncExec(action);
        }
    }
}
