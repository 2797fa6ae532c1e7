package unnamed;

/**
 * An exception raised while connecting.
 */
public class ConnectionException2 extends Exception
{
  public ConnectionException2(String message)
  {
    super(message);
  }

  public ConnectionException2(Throwable cause)
  {
    // An empty message makes getMessage fall back to the cause's message.
    this("");
    withCause(cause);
  }

  /**
   * Sets the cause and returns this exception.
   * @param cause
   * @return this exception
   */
  public ConnectionException2 withCause(Throwable cause)
  {
    super.initCause(cause);
    return this;
  }

  @Override
  public String getMessage()
  {
    String message = super.getMessage();
    if (message == null || message.isEmpty())
    {
      // An empty message falls back to the cause's message, then to a fixed text.
      message = getCause() != null ? getCause().getMessage() : "Unknown error";
    }
    return message;
  }
}
