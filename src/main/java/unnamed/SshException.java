/*
 * Checked exception for SSH failures, with a message-only constructor and a message-plus-cause
 * constructor.
 */
package unnamed;

public class SshException extends Exception {
    public SshException(final String message) {
        super(message);
    }

    public SshException(final String message, final Throwable t) {
        super(message, t);
    }
}
