/*
 * Runs a schema scan on a thread of its own and reports the merged tree either to a
 * SchemaScanListener or to a ScanCallback. Both entry points first reset the shared cancelled and
 * done flags, so one scanner runs one scan at a time. A failed scan is logged and reported as
 * cancelled. The scan loop reads documents from the server, turns each into a Document2 tree and
 * merges it into the schema, checking for cancellation before every document.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.Bytes;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Scans a collection's documents in a background thread and merges them into one schema tree:
 * each field node's user data maps each type the field has to the number of documents with it;
 * the root's maps DOCUMENT to the number of documents scanned. A scan reads the first "limit"
 * documents, or all of them for a full scan, and can be cancelled.
 */
public class DefaultSchemaScanner extends SchemaScanner {

    /**
     * Volatile because cancel is called from another thread while the scan thread reads the flag
     * in its loop.
     */
    private volatile boolean cancelled;

    @Override
    public void scanSchemaAsync(DatabaseConnection connection, String database, String collection, int limit,
            boolean fullScan, SchemaScanListener listener) {
        start();
        if (listener instanceof DocumentViewer) {
            ((DocumentViewer) listener).setSource(this, connection, database, collection, limit, fullScan);
        }
        new NamedDaemonThread(() -> {
            Document2 schema = null;
            try {
                // A RuntimeException from the driver or from the merge lands in the catch; the
                // listener then gets a null schema with cancelled true.
                schema = scan(connection, database, collection, limit, fullScan, null);
            } catch (RuntimeException e) {
                Logger.error(e, "Schema scan of {}.{} failed", database, collection);
                cancelled = true;
            } finally {
                done = true;
            }
            // Called on the scan thread, not the UI thread, after done is already true.
            listener.schemaScanDone(schema, cancelled);
        }, "SchemaScan:" + database + "." + collection).start();
    }

    /**
     * With a database and collection the server is scanned; otherwise the given sample documents
     * (Document2 trees) are merged. The callback gets the tree, or learns of the cancel.
     */
    @Override
    public void scanSchemaWithCallback(DatabaseConnection connection, String database, String collection,
            boolean fullScan, ScanCallback callback, Collection fields, int limit) {
        start();
        // Set before the thread starts, so the caller sees the scan as started at once.
        callback.setStarted(true);
        new NamedDaemonThread(() -> {
            Document2 schema = null;
            try {
                if (connection != null && database != null && collection != null) {
                    schema = scan(connection, database, collection, limit, fullScan, callback);
                } else if (fields != null) {
                    // Without a server target, the given trees are merged; if fields is null too,
                    // schema stays null and onTreeReady receives null.
                    schema = mergeAll(fields, false);
                }
            } catch (RuntimeException e) {
                Logger.error(e, "Schema scan of {}.{} failed", database, collection);
                cancelled = true;
            } finally {
                done = true;
            }
            // A cancel from either cancel() or the callback itself withholds the tree; the
            // callback is told instead that the scan was cancelled.
            if (cancelled || callback.isCancelled()) {
                callback.setCancelled(true);
            } else {
                callback.onTreeReady(schema);
            }
        }, "SchemaScan:" + database + "." + collection).start();
    }

    private void start() {
        cancelled = false;
        done = false;
    }

    private Document2 scan(DatabaseConnection connection, String database, String collection, int limit,
            boolean fullScan, ScanCallback callback) {
        Document2 schema = new Document2(database + "." + collection, "_id");
        long count = 0;
        try (DBCursor cursor = connection.getClient().getDB(database).getCollection(collection)
                .find(new BasicDBObject())) {
            if (!fullScan) {
                // Only a partial scan is limited; a full scan reads every document.
                cursor.limit(limit);
            }
            // Keeps the server from closing an idle cursor during a long scan.
            cursor.addOption(Bytes.QUERYOPTION_NOTIMEOUT);
            // Cancellation is checked before each document; the try-with-resources closes the
            // cursor on every exit, including a cancel or an exception.
            while (!isCancelled(callback) && cursor.hasNext()) {
                DBObject doc = cursor.next();
                Document2 tree = BsonConverter.toTree(doc, "");
                mergeInto(schema, tree, false);
                count++;
            }
        }
        Map<ValueType, Long> total = new HashMap<>();
        // The root records how many documents were merged, such as 40 when the limit is 100 but
        // the collection holds 40; a cancelled scan records the count it reached.
        total.put(ValueType.DOCUMENT, count);
        schema.setUserData(total);
        return schema;
    }

    private boolean isCancelled(ScanCallback callback) {
        // Copies a cancel from the callback into the shared flag so that the code after the scan
        // sees it too.
        if (callback != null && callback.isCancelled()) {
            cancelled = true;
        }
        return cancelled;
    }

    @Override
    public void cancel() {
        // Only sets the flag; a running scan stops before its next document.
        cancelled = true;
    }
}
