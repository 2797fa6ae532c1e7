/*
 * Immutable value tying one statement's source to its ShellCommand. statementCount is the
 * command's total. last marks the final request, and ShellSession also sets it when the shell
 * ended during the command, so no later statement is run.
 */
package unnamed;

/** One statement (or a raw script) of a command, and whether it is the command's last. */
public class ShellRequest {

    private final String source;
    private final ShellCommand command;
    private final int statementCount;
    private final boolean last;

    public ShellRequest(String source, ShellCommand command, int statementCount, boolean last) {
        this.source = source;
        this.command = command;
        this.statementCount = statementCount;
        this.last = last;
    }

    public String getSource() {
        return source;
    }

    public ShellCommand getCommand() {
        return command;
    }

    /** How many statements the command has. */
    public int getStatementCount() {
        return statementCount;
    }

    public boolean isLast() {
        return last;
    }
}
