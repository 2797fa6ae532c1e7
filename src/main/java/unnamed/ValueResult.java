/*
 * An immutable shell result whose payload is a single ArrayField; the request, status and duration
 * are passed to ShellResult.
 */
package unnamed;

import java.time.Duration;

/** An array a statement gave, shown as one value. */
public class ValueResult extends ShellResult {

    private final ArrayField value;

    public ValueResult(ShellRequest request, ArrayField value, ExecutionStatus status, Duration duration) {
        super(request, status, duration);
        this.value = value;
    }

    public ArrayField getValue() {
        return value;
    }
}
