/*
 * Base of the results a shell request yields. Subclasses add the payload; this class holds the
 * request, its optional status and the time it took.
 */
package unnamed;

import java.time.Duration;

/** What one request of a shell command gave. */
public abstract class ShellResult {

    private final ShellRequest request;
    private final ExecutionStatus status;
    private final Duration duration;

    protected ShellResult(ShellRequest request, ExecutionStatus status, Duration duration) {
        this.request = request;
        this.status = status;
        this.duration = duration;
    }

    public ShellRequest getRequest() {
        return request;
    }

    /**
     * The status may be null, so callers test hasStatus before using getStatus.
     */
    public boolean hasStatus() {
        return status != null;
    }

    public ExecutionStatus getStatus() {
        return status;
    }

    /** The tab title: the statement's first line, shortened. */
    public String getTitle() {
        // The source is trimmed before the first line is cut, so leading blank lines never give an
        // empty title. For example, "db.c.find()\n.limit(5)" gives "db.c.find()". A longer first
        // line is shortened to 30 by StringUtils2.abbreviate.
        String source = request.getSource().trim();
        int end = source.indexOf('\n');
        return StringUtils2.abbreviate(end < 0 ? source : source.substring(0, end), 30);
    }

    /** How long the request took. */
    public Duration getDuration() {
        return duration;
    }
}
