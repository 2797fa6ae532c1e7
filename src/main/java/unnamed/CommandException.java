/*
 * Unchecked exception for failures while building or running tool commands, carrying a message, a
 * cause, or both.
 */
package unnamed;

public class CommandException extends RuntimeException {
    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable t) {
        super(message, t);
    }

    public CommandException(Throwable t) {
        super(t);
    }
}
