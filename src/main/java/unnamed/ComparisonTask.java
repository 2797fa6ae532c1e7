/*
 * Defines what a comparison run must provide (compareCollections, cancel and isCancelled) and
 * gives subclasses protected hooks. The hooks forward counts, status text, progress and the report
 * to a single listener. Each hook does nothing while no listener is set, so a task can run without
 * one. setListener replaces any earlier listener.
 */
package unnamed;

/**
 * Base of a collection comparison that runs off the UI thread: it reports counts, status, progress
 * and the final report to one listener, and can be cancelled.
 */
public abstract class ComparisonTask {

    private ComparisonListener listener;

    /**
     * Compares the spec's source and target collections, reached through the two clients, and
     * returns the report, complete or cut short by a cancel.
     */
    public abstract ComparisonReport compareCollections(ComparisonSpec spec, Object source, Object target);

    public abstract void cancel();

    public abstract boolean isCancelled();

    public void setListener(ComparisonListener listener) {
        this.listener = listener;
    }

    protected void prepare() {
        if (listener != null) {
            listener.prepare();
        }
    }

    protected void onCount(int n1, int n2) {
        if (listener != null) {
            listener.onCount(n1, n2);
        }
    }

    protected void onStatus(String status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    protected void onProgress(int processed, int total) {
        if (listener != null) {
            listener.onProgress(processed, total);
        }
    }

    /**
     * The cancelled flag travels with the report, so the listener can tell a partial report from a
     * complete one.
     */
    protected void onReport(ComparisonReport report, boolean cancelled) {
        if (listener != null) {
            listener.onReport(report, cancelled);
        }
    }
}
