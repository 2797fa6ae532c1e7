/*
 * Holds two process-wide batch sizes as static volatile fields that any thread can read or
 * replace.
 */
package unnamed;

/**
 * The batch sizes reads use by default: how many documents a batch of a query holds, and after how
 * many documents written a batch is flushed.
 */
public final class BatchUtils {

    /**
     * Both start at 1000; volatile makes a new value visible to other threads, and the setters
     * store whatever value they are given.
     */
    private static volatile int batchSize = 1000;
    private static volatile int flushBatchSize = 1000;

    private BatchUtils() {
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static void setBatchSize(int size) {
        batchSize = size;
    }

    public static int getFlushBatchSize() {
        return flushBatchSize;
    }

    public static void setFlushBatchSize(int size) {
        flushBatchSize = size;
    }
}
