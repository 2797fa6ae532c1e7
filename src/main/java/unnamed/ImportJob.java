/*
 * Contract for a background import: start and finish flags, cancellation, and done and total
 * counts in the source's units.
 */
package unnamed;

/**
 * An import that runs in the background and can be cancelled; its progress is counted in the
 * units of its source (characters, bytes or documents).
 */
public interface ImportJob {

    boolean hasStarted();

    boolean isFinished();

    void cancel();

    long getCompletedCount();

    long getTotalCount();
}
