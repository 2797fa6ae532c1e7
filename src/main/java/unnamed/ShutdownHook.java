package unnamed;

/**
 * A Runnable type; ConnectionManager casts its cancel-listener lambda to it.
 */
public interface ShutdownHook extends Runnable
{

}
