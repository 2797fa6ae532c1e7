package unnamed;

/**
 * An error occurred while trying to get the path to an executable.
 */
public class ExecutableException extends Exception
{

    /**
     * Create an empty instance.
     */
    public ExecutableException()
    {
        // This is a checked exception. MongoTool.get throws it through SneakyThrows without
        // declaring it, so callers of get can only catch it as Exception.
        super();
    }
    
    /**
     * Create an instance with a message.
     * @param message An exception message.
     */
    public ExecutableException(final String message)
    {
        super(message);
    }

    /**
     * Create an instance with a throwable.
     * @param throwable A throwable object.
     */
    public ExecutableException(final Throwable throwable)
    {
        // The message becomes the cause's toString, or null when the cause is null.
        super(throwable);
    }

    /**
     * Create an instance with a message and a throwable.
     * @param message An exception message.
     * @param throwable A throwable object.
     */
    public ExecutableException(final String message, final Throwable throwable)
    {
        super(message, throwable);
    }
}
