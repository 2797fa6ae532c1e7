/*
 * Immutable result of a shell run: its printed text and line count, plus the connection info and
 * error flag.
 */
package unnamed;

/** Text the shell printed, with where it was connected afterwards and whether it was an error. */
public class ExecutionStatus {

    private final String text;
    private final int lineCount;
    private final ConnectionInfo2 connectionInfo;
    private final boolean error;

    /**
     * Carries no connection info and counts as a success.
     */
    public ExecutionStatus(String text, int lineCount) {
        this(text, lineCount, null, false);
    }

    public ExecutionStatus(String text, int lineCount, ConnectionInfo2 connectionInfo, boolean error) {
        this.text = text;
        this.lineCount = lineCount;
        this.connectionInfo = connectionInfo;
        this.error = error;
    }

    public String getText() {
        return text;
    }

    public int getLineCount() {
        return lineCount;
    }

    public ConnectionInfo2 getConnectionInfo() {
        return connectionInfo;
    }

    public boolean isError() {
        return error;
    }
}
