/*
 * Callback for a schema scan: start and cancel flags, the finished Document2 tree, the result and
 * completion state.
 */
package unnamed;

public interface ScanCallback {
    void setStarted(boolean started);

    void setCancelled(boolean cancelled);

    boolean isCancelled();

    void onTreeReady(Document2 tree);

    Object getResult();

    boolean isFinished();
}
