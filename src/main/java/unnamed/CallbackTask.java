/*
 * An abstract Runnable whose subclasses read the errors list; nothing here fills or clears it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the UI thread after a {@link DatabaseCommandTask}: the messages of the task's failures
 * are in errors, empty after success.
 */
public abstract class CallbackTask implements Runnable {

	protected final List<String> errors = new ArrayList<>();
}
