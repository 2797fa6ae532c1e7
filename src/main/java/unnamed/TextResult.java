/*
 * Text result of a shell request; the two-argument constructor records a zero duration.
 */
package unnamed;

import java.time.Duration;

/** Text the shell printed for a request (raw output, messages, errors). */
public class TextResult extends ShellResult {

    public TextResult(ExecutionStatus status, ShellRequest request) {
        this(status, request, Duration.ZERO);
    }

    public TextResult(ExecutionStatus status, ShellRequest request, Duration duration) {
        super(request, status, duration);
    }
}
