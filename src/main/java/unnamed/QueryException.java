/*
 * An unchecked exception carrying a message and the exception that caused it.
 */
package unnamed;

public class QueryException extends RuntimeException {

    public QueryException(String message, Exception e) {
        super(message, e);
    }

}
