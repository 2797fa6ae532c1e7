/*
 * Background job that moves a stored function in the system.js collection to a new name. It reads
 * the source document by _id, writes that document's value under the target _id, and then deletes
 * the source. If the target name already exists, the overwrite supplier is asked whether to
 * replace it; with no supplier the target is overwritten without asking. The callback receives
 * true when the function was moved and false when the overwrite was declined.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DuplicateKeyException;

import java.util.function.Supplier;

class CopyFunctionTask extends BackgroundTask {
    final DatabaseConnection client;
    final String dbName;
    final String sourceName;
    final String targetName;
    /**
     * Consulted only when the target name already exists; its result is cast to boolean. A null
     * supplier means overwrite without asking.
     */
    final Supplier overwriteSupplier;
    final ResultCallback callback;
    final JsFunctionStore owner;

    CopyFunctionTask(final JsFunctionStore owner, final DatabaseConnection client, final String dbName, final String sourceId, final String newName, final Supplier overwriteSupplier, final ResultCallback callback) {
        this.owner = owner;
        this.client = client;
        this.dbName = dbName;
        this.sourceName = sourceId;
        this.targetName = newName;
        this.overwriteSupplier = overwriteSupplier;
        this.callback = callback;
    }

    @Override
    public void run() {
        final DBCollection collection = this.owner.getCollection2(this.client, this.dbName);
        final DBObject source = collection.findOne(new BasicDBObject("_id", this.sourceName));
        if (source == null) {
            // A missing source ends the task before anything is written.
            throw new IllegalArgumentException("Function " + this.sourceName + " not found");
        }
        // store under the new name, then remove the original
        try {
            // Only the value field is carried over; any other fields of the source document are
            // left behind.
            collection.insert(new DBObject[] {new BasicDBObject("_id", this.targetName).append("value", source.get("value"))});
        } catch (DuplicateKeyException e) {
            // if overwrite -> update
            if (this.overwriteSupplier == null || (boolean) this.overwriteSupplier.get()) {
                // Upsert true, multi false: $set replaces only the value of the single target
                // document, and creates that document if it no longer exists.
                collection.update(new BasicDBObject("_id", this.targetName), new BasicDBObject("$set", new BasicDBObject("value", source.get("value"))), true, false);
            } else {
                // A declined overwrite returns before the remove, so both the source and the
                // target stay as they were.
                this.callback.setResult(false);
                return;
            }
        }
        // The source is deleted only after the target has been written, so a failed write never
        // loses the original.
        collection.remove(source);
        this.callback.setResult(true);
    }
}
