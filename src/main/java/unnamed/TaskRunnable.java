/*
 * Declares a Runnable subtype that adds no methods.
 */
package unnamed;

public interface TaskRunnable extends Runnable
{
}
