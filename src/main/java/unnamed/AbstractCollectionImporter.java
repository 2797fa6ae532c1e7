/*
 * Copies documents from one MongoDB collection into another on a thread of its own, and reports
 * progress, cancellation, the end or a failure to an ImportListener. run builds a cursor from the
 * query text, fields, sort, hint, skip, limit and batch size. It may drop the target and copy its
 * indexes, then writes each document through ExportRunner.writeDocument. The volatile flags and
 * counters are written by the running thread and read by other threads through the ImportJob
 * getters. cancel only sets a flag that the loop checks, and closeSource always runs last, before
 * finished is set.
 */
package unnamed;

import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

/**
 * Imports the documents of a source collection (matching a query, with fields, sort, skip and
 * limit) into a target collection, handling documents whose _id exists as the policy says.
 * Subclasses say how the source is closed at the end.
 */
public abstract class AbstractCollectionImporter implements ImportJob, Runnable {

    protected final MongoClient sourceClient;
    protected final String sourceDatabaseName;
    protected final String sourceCollectionName;
    protected final String where;
    protected final BasicDBObject fields;
    protected final BasicDBObject sort;
    protected final BasicDBObject hint;
    protected final int skip;
    protected final int limit;
    protected final DatabaseConnection targetConnection;
    protected final String databaseName;
    protected final String collectionName;
    protected final boolean copyIndexes;
    protected final IdConflictPolicy writeMode;
    protected final ImportListener listener;
    protected final ConnectionManager connectionManager;

    /** Whether the source is read with a no-timeout cursor. */
    protected boolean useCursor = true;
    /** Whether the source is read in _id order, so a document moved while reading is not read twice. */
    protected boolean useSnapshot = true;
    /**
     * Zero or less leaves the driver's own batch size; run applies this only when it is positive.
     */
    protected int batchSize = 0;

    /**
     * One report object is shared by every outcome: run sets its count just before each listener
     * callback.
     */
    protected final DefaultImportStatus status = new DefaultImportStatus(null, null, null);
    /**
     * Kept in a field so closeQuery can close it after run; run itself never closes it.
     */
    private DBCursor cursor;
    private volatile boolean cancelled;
    private volatile boolean started;
    private volatile boolean finished;
    /**
     * completed counts every document read from the cursor, while total counts every document
     * matching the query, before skip and limit apply, so completed can end below total.
     */
    private volatile long completed;
    private volatile long total;

    protected AbstractCollectionImporter(MongoClient sourceClient, String sourceDatabaseName, String sourceCollectionName, String where,
            BasicDBObject fields, BasicDBObject sort, BasicDBObject hint, int skip, int limit, DatabaseConnection targetConnection,
            String databaseName, String collectionName, boolean copyIndexes, IdConflictPolicy writeMode, ImportListener listener,
            ConnectionManager connectionManager) {
        this.sourceClient = sourceClient;
        this.sourceDatabaseName = sourceDatabaseName;
        this.sourceCollectionName = sourceCollectionName;
        this.where = where;
        this.fields = fields;
        this.sort = sort;
        this.hint = hint;
        this.skip = skip;
        this.limit = limit;
        this.targetConnection = targetConnection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.copyIndexes = copyIndexes;
        // A null policy becomes OVERWRITE_EXISTING, so the comparisons in run never see null.
        this.writeMode = writeMode == null ? IdConflictPolicy.OVERWRITE_EXISTING : writeMode;
        this.listener = listener;
        this.connectionManager = connectionManager;
    }

    /**
     * Releases the source once the import ended; false (with messageHolder[0]) when that failed.
     */
    protected abstract boolean closeSource(String[] messageHolder);

    /**
     * Closes the open cursor, if there is one, and forgets it, so a second call does nothing.
     */
    protected void closeQuery() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void run() {
        // Set first, so hasStarted is true even when opening the source fails at once.
        started = true;
        int count = 0;
        try {
            DBCollection source = sourceClient.getDB(sourceDatabaseName).getCollection(sourceCollectionName);
            // A null or empty where selects every document; any other text is parsed as a JSON
            // query, and a parse failure ends in onImportFailed.
            DBObject query = Strings.isNullOrEmpty(where) ? new BasicDBObject() : BasicDBObject.parse(where);
            // Counted with the same query before the cursor exists; this is the total that
            // onProgress receives.
            total = source.count(query);
            cursor = source.find(query, fields);
            // An explicit sort wins; only without one does useSnapshot add an ascending _id order.
            if (sort != null) {
                cursor.sort(sort);
            } else if (useSnapshot) {
                cursor.sort(new BasicDBObject("_id", 1));
            }
            if (hint != null) {
                cursor.hint(hint);
            }
            // skip and limit go straight to the driver, where a limit of 0 means no limit.
            cursor.skip(skip).limit(limit);
            if (batchSize > 0) {
                cursor.batchSize(batchSize);
            }
            if (useCursor) {
                cursor.noCursorTimeout(true);
            }
            // The target is resolved only after the source cursor is set up, and a failing target
            // connection is reported through onImportFailed like any other error.
            DBCollection target = targetConnection.getClient().getDB(databaseName).getCollection(collectionName);
            // The drop comes before the index copy, so the copied indexes are created on the
            // emptied collection.
            if (writeMode == IdConflictPolicy.DROP_EXISTING_COLLECTION) {
                target.drop();
            }
            if (copyIndexes) {
                for (DBObject index : source.getIndexInfo()) {
                    // The _id index is skipped because every collection has one; other indexes are
                    // recreated from their key and name only, without their other options.
                    if (!"_id_".equals(index.get("name"))) {
                        target.createIndex((DBObject) index.get("key"), new BasicDBObject("name", index.get("name")));
                    }
                }
            }
            while (cursor.hasNext()) {
                // Checked before each document, so cancelling stops between two documents and
                // reports how many were written.
                if (cancelled) {
                    status.setCount(count);
                    listener.onImportCancelled(status);
                    return;
                }
                // count grows only when writeDocument returns true, while completed grows for
                // every document read, so the status count can end lower than the progress.
                if (ExportRunner.writeDocument(target, cursor.next(), writeMode)) {
                    count++;
                }
                completed++;
                listener.onProgress(completed, total);
            }
            status.setCount(count);
            listener.onImportFinished(status);
        } catch (Exception e) {
            status.setCount(count);
            listener.onImportFailed(status, e.getMessage(), false);
        } finally {
            // Runs on every exit path, including the early return after cancelling; the
            // one-element array lets closeSource hand back a message next to its boolean.
            String[] message = { "" };
            if (!closeSource(message)) {
                org.pmw.tinylog.Logger.warn("Closing the source failed: {0}", message[0]);
            }
            // Set last, so isFinished turns true only after the source has been closed.
            finished = true;
        }
    }

    @Override
    public boolean hasStarted() {
        return started;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        // Only raises the flag; the importing thread acts on it before its next document.
        cancelled = true;
    }

    @Override
    public long getCompletedCount() {
        return completed;
    }

    @Override
    public long getTotalCount() {
        return total;
    }
}
