/*
 * TaskCallback that hands a single result to its consumer through the base class's post, leaving
 * the error consumer to the base class.
 */
package unnamed;

import java.util.function.Consumer;

/** Hands a task's single result to the caller on the UI thread. */
public class ResultCallback extends TaskCallback {

    private final Consumer onResult;

    public ResultCallback(Consumer onResult, Consumer<String> onError) {
        super(onError);
        this.onResult = onResult;
    }

    public void setResult(Object result) {
        // The result is captured now; the consumer runs when the posted task runs.
        post(() -> onResult.accept(result));
    }
}
