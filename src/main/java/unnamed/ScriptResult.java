/*
 * A shell result that carries the printed output text, with the request, status and duration
 * passed on to ShellResult.
 */
package unnamed;

import java.time.Duration;

/** What a statement that gives no value (a declaration, a loop, print calls) printed. */
public class ScriptResult extends ShellResult {

    private final String output;

    public ScriptResult(ShellRequest request, String output, ExecutionStatus status, Duration duration) {
        super(request, status, duration);
        this.output = output;
    }

    public String getOutput() {
        return output;
    }
}
