/*
 * Wraps a DBCursor and hands out its documents in lists of at most batchSize, counting them as it
 * goes. The long constructor builds the cursor from find arguments, then replaces the default
 * batch size with the caller's. The short constructor takes a ready cursor and keeps the size from
 * BatchUtils.getBatchSize. Callers loop on nextBatch until it returns an empty list, then call
 * close to release the cursor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

/**
 * A find on a collection (query, fields, sort, skip, limit) read in batches: each nextBatch holds
 * the documents read until the batch is full or the results end. The listener follows the count.
 */
public class MongoQuery {

    protected final MongoClient client;
    protected final String dbName;
    protected final String collectionName;
    protected final String queryName;
    protected final ImportListener listener;
    protected final DBCursor cursor;
    protected int batchSize;
    /** Documents read into the current batch. */
    protected int processedCount;
    /** Documents read in all. */
    protected long totalCount;

    public MongoQuery(MongoClient client, String dbName, String collectionName, String queryName, BasicDBObject query,
            BasicDBObject fields, BasicDBObject sortOrder, int skip, int limit, int batchSize, ImportListener listener) {
        this(client, dbName, collectionName, queryName, find(client, dbName, collectionName, query, fields, sortOrder, skip, limit), listener);
        // Set after this(...) so the caller's value replaces the default. A value of 0 or less
        // makes isBatchFull always false, so a single nextBatch drains the whole cursor.
        this.batchSize = batchSize;
        if (batchSize > 0) {
            // Also sets the driver's per-fetch batch size, but only when the value is positive.
            cursor.batchSize(batchSize);
        }
    }

    public MongoQuery(MongoClient client, String dbName, String collectionName, String queryName, DBCursor cursor, ImportListener listener) {
        this.client = client;
        this.dbName = dbName;
        this.collectionName = collectionName;
        this.queryName = queryName;
        this.cursor = cursor;
        this.listener = listener;
        this.batchSize = BatchUtils.getBatchSize();
    }

    private static DBCursor find(MongoClient client, String dbName, String collectionName, BasicDBObject query, BasicDBObject fields,
            BasicDBObject sortOrder, int skip, int limit) {
        // A null query becomes an empty query, which matches every document.
        DBCursor cursor = client.getDB(dbName).getCollection(collectionName).find(query == null ? new BasicDBObject() : query, fields);
        if (sortOrder != null) {
            cursor.sort(sortOrder);
        }
        return cursor.skip(skip).limit(limit);
    }

    /**
     * Whether the current batch holds enough documents.
     */
    protected boolean isBatchFull() {
        // Example: with batchSize 100 the loop stops after the 100th document. Because this test
        // runs before hasNext, a full batch never pulls an extra document from the cursor.
        return batchSize > 0 && processedCount >= batchSize;
    }

    /**
     * The next documents; empty at the end of the results.
     */
    public List<Object> nextBatch() {
        List<Object> batch = new ArrayList<>();
        // Reset on every call, while totalCount keeps growing across calls.
        processedCount = 0;
        while (!isBatchFull() && cursor.hasNext()) {
            batch.add(cursor.next());
            processedCount++;
            totalCount++;
        }
        if (listener != null) {
            // Reports the running total even when the batch is empty, so the last call repeats the
            // final count; -1 is always passed as the second argument.
            listener.onProgress(totalCount, -1);
        }
        return batch;
    }

    public void close() {
        cursor.close();
    }
}
