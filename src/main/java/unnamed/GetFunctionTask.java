/*
 * Background job that loads one function's source text by _id from system.js and passes it to the
 * callback. A value stored as BSON Code yields its raw JavaScript through getCode; any other value
 * type yields its toString. A missing document or a missing value field throws instead of setting
 * a result.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.bson.types.Code;
import org.pmw.tinylog.Logger;

class GetFunctionTask extends BackgroundTask {
    final DatabaseConnection client;
    final String dbName;
    final String functionName;
    final ResultCallback callback;
    final JsFunctionStore owner;

    GetFunctionTask(final JsFunctionStore owner, final DatabaseConnection client, final String dbName, final String functionName, final ResultCallback callback) {
        this.owner = owner;
        this.client = client;
        this.dbName = dbName;
        this.functionName = functionName;
        this.callback = callback;
    }

    @Override
    public void run() {
        final DBObject obj = this.owner.getCollection2(this.client, this.dbName).findOne(new BasicDBObject("_id", this.functionName));
        // findOne returns null if no function matches
        if (obj == null) {
            // Unlike HasFunctionTask, an absent function is treated as an error here, not as a
            // false result.
            throw new IllegalStateException("Object does not exist");
        }
        if (obj.containsField(JsFunctionStore.VALUE_FIELD)) {
            final Object o = obj.get(JsFunctionStore.VALUE_FIELD);
            Logger.debug("Object type is: {0}", o.getClass());
            // Code is unwrapped so that the caller gets the script text itself and not the
            // wrapper's string form.
            if (o instanceof Code) {
                this.callback.setResult(((Code) o).getCode());
            } else {
                this.callback.setResult(o.toString());
            }
        } else {
            // A document that exists but has no value field is also an error, kept apart from the
            // missing-document case by its message.
            throw new IllegalStateException("Object has no \"value\" field");

        }
    }
}
