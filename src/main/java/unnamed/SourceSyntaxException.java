/*
 * A checked exception that carries only a message and has no cause constructor.
 */
package unnamed;

/** A function's source that can't be read as JavaScript. */
public class SourceSyntaxException extends Exception {

    public SourceSyntaxException(String message) {
        super(message);
    }
}
