/*
 * MongoQuery variant whose batch counts as full once processedCount reaches threshold. Both
 * constructors store threshold and the flush size, and pass the flush size to BatchUtils as both
 * its batch size and its flush size. The batchSize field holds flushBatchSize, while the first
 * constructor's batchSize argument goes only to the superclass.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

public class ThresholdBatchQuery extends MongoQuery {

    protected int threshold;
    protected int batchSize;

    public ThresholdBatchQuery(MongoClient client, String dbName, String collectionName, String queryName, BasicDBObject query,
                                 BasicDBObject fields, BasicDBObject sortOrder, int skip, int limit, int batchSize, int threshold,int flushBatchSize, ImportListener l) {
        super(client, dbName, collectionName, queryName, query, fields, sortOrder, skip, limit, batchSize, l);
        this.threshold = threshold;
        this.batchSize = flushBatchSize;
        BatchUtils.setBatchSize(flushBatchSize);
        BatchUtils.setFlushBatchSize(flushBatchSize);

    }

    public ThresholdBatchQuery(MongoClient client, String dbName, String collectionName, String queryName, DBCursor cursor,
                               ImportListener l, int threshold, int flushBatchSize) {
        super(client, dbName, collectionName, queryName, cursor, l);
        this.threshold = threshold;
        this.batchSize = flushBatchSize;
        BatchUtils.setBatchSize(flushBatchSize);
        BatchUtils.setFlushBatchSize(flushBatchSize);

    }


    @Override
    protected boolean isBatchFull() {
        // With threshold 500 this reports full once 500 items are processed; a threshold of 0 or
        // less reports full right away.
        return processedCount >= threshold;
    }

}
