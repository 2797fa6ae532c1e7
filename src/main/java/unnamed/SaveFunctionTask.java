/*
 * Background job that saves one function's source under a name in system.js after checking it with
 * the owner's validateFunction. With no overwrite supplier it upserts directly. With a supplier it
 * first tries an insert and asks about overwriting only on a duplicate key. The callback receives
 * true when the function was stored and false when the overwrite was declined.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DuplicateKeyException;

import java.util.List;
import java.util.function.Supplier;

import org.bson.types.Code;

class SaveFunctionTask extends BackgroundTask {
    final String functionName;
    final String source;
    final DatabaseConnection client;
    final String dbName;
    final Supplier overwriteSupplier;
    final ResultCallback callback;
    final JsFunctionStore owner;

    SaveFunctionTask(final JsFunctionStore owner, final String functionName, final String source, final DatabaseConnection client, final String dbName, final Supplier overwriteSupplier, final ResultCallback callback) {
        this.owner = owner;
        this.functionName = functionName;
        this.source = source;
        this.client = client;
        this.dbName = dbName;
        this.overwriteSupplier = overwriteSupplier;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.functionName == null) {
            // A null name is rejected before validation, so no database work starts.
            throw new IllegalArgumentException("Function name cannot be null");
        }
        // The Code wrapper is created before validation but is stored only if validation passes.
        final Code code = new Code(this.source);
        // verify function syntax
        final List<String> errors = this.owner.validateFunction(this.source);
        if (!errors.isEmpty()) {
            // The messages are joined with blank lines; for example, two messages become "Invalid
            // javascript code\n\nNot a valid function expression...".
            throw new IllegalArgumentException(String.join("\n\n", errors));
        }
        final DBCollection collection = this.owner.getCollection2(this.client, this.dbName);
        if (this.overwriteSupplier == null) {
            // no overwrite prompt: upsert directly
            collection.update(new BasicDBObject("_id", this.functionName), new BasicDBObject("_id", this.functionName).append("value", code), true, false);
            this.callback.setResult(true);
        } else {
            // catch duplicate key exception
            try {
                // A plain insert fails with DuplicateKeyException when the _id already exists,
                // which is how an existing name is detected.
                collection.insert(new DBObject[] {new BasicDBObject("_id", this.functionName).append("value", code)});
                this.callback.setResult(true);
            } catch (DuplicateKeyException e) {
                // function exists -> ask whether to overwrite it
                final boolean overwrite = (boolean) this.overwriteSupplier.get();
                if (overwrite) {
                    // $set replaces only the value and leaves other fields of the existing
                    // document in place.
                    collection.update(new BasicDBObject("_id", this.functionName), new BasicDBObject("$set", new BasicDBObject("value", code)), true, false);
                    this.callback.setResult(true);
                    return;
                }
                this.callback.setResult(false);
            }
        }
    }
}
