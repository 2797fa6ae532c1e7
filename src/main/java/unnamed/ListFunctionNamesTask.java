/*
 * Background job that lists every stored function name in ascending _id order. The names and a
 * timestamp are passed to a BiResultCallback.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pmw.tinylog.Logger;

class ListFunctionNamesTask extends BackgroundTask {
    final DatabaseConnection client;
    final String dbName;
    final BiResultCallback callback;
    final JsFunctionStore owner;

    ListFunctionNamesTask(final JsFunctionStore owner, final DatabaseConnection client, final String dbName,
                          final BiResultCallback callback) {
        this.owner = owner;
        this.client = client;
        this.dbName = dbName;
        this.callback = callback;
    }

    @Override
    public void run() {
        final DBCursor cursor = this.owner.getCollection2(this.client, this.dbName).find().sort(new BasicDBObject("_id", 1));
        // The timestamp is set before the cursor is iterated, so it marks the moment just before
        // the rows are read.
        this.callback.setTimestamp(new Date());
        final List<String> list = new ArrayList<>();
        cursor.forEach(dbObject -> {
            final Object name = dbObject.get("_id");
            // A document without an _id is logged and skipped rather than stopping the listing.
            if (name != null) {
                list.add(name.toString());
            } else {
                Logger.error("Document with null _id found: " + dbObject);
            }
        });
        this.callback.setList(list);
    }
}
