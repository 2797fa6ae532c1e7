/*
 * Reports a finished write: setAffectedCount logs the count and passes onDone to the base class's
 * post, while onError goes to TaskCallback.
 */
package unnamed;

import java.util.function.Consumer;

/** Tells the caller that a write finished; the number of documents it touched is only logged. */
public class CompletionCallback extends TaskCallback {

    private final Runnable onDone;

    public CompletionCallback(Runnable onDone, Consumer<String> onError) {
        super(onError);
        this.onDone = onDone;
    }

    public void setAffectedCount(int count) {
        org.pmw.tinylog.Logger.debug("Affected documents: " + count);
        post(onDone);
    }
}
