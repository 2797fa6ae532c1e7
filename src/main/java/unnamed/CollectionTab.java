/*
 * An abstract compare session; subclasses supply the ConnectionManager, the ConnectionPool, the
 * dialog and the tab creation. All sessions share one cached thread pool built by
 * NamedDaemonThread's factory under the name "Comparison". Work submitted by any session therefore
 * runs beside work from the others.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A compare session: it opens the compare dialog and one result tab per collection pair, keeps
 * the compared connections open while their tabs live, and runs the comparisons in background.
 */
public abstract class CollectionTab {

    /**
     * A cached pool creates threads on demand and reuses idle ones; being static, it serves every
     * session for the life of the process.
     */
    private static final ExecutorService EXECUTOR = Executors
            .newCachedThreadPool(NamedDaemonThread.threadFactory("Comparison"));

    public abstract ConnectionManager getModel();

    public abstract ConnectionPool getCollection();

    /** Opens a result tab for each spec of the entry. */
    public abstract void addTabs(CollectionEntry item);

    public abstract void openDialog();

    /** Counts the result tabs using each connection. */
    public ConnectionPool getConnectionManager() {
        // Simply delegates to getCollection, so both methods return the same pool.
        return getCollection();
    }

    public ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
