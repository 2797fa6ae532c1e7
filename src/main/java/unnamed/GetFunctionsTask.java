/*
 * Background job that fetches several functions in one query, using $in on _id, and passes a map
 * from name to source text to the callback. Rows that can't be read are skipped. A result with no
 * entries at all is reported as an error.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GetFunctionsTask extends BackgroundTask {
    final DatabaseConnection client;
    final String dbName;
    final List names;
    final ResultCallback callback;
    final JsFunctionStore owner;

    GetFunctionsTask(final JsFunctionStore owner, final DatabaseConnection client, final String dbName, final List names, final ResultCallback callback) {
        this.owner = owner;
        this.client = client;
        this.dbName = dbName;
        this.names = names;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Names that are not in the collection simply match nothing. A name listed twice still
        // matches its one document only once.
        final DBCursor cursor = this.owner.getCollection2(this.client, this.dbName).find(new BasicDBObject("_id", new BasicDBObject("$in", this.names)));
        final Map<String, String> result = new HashMap<>();
        // Each row is read on its own. A missing _id or value makes get return null, and toString
        // then throws; the catch skips that row instead of failing the whole batch.
        cursor.forEach(dbRow -> {
            try {
                final String name = dbRow.get("_id").toString();
                final String body = dbRow.get("value").toString();
                result.put(name, body);
            } catch (Exception e) { /* ignore entries which can't be deserialized or do not have _id, value */ }
        });
        // An empty map throws, whether no name matched, all rows were skipped, or the names list
        // was empty.
        if (result.isEmpty()) {
            throw new IllegalStateException("No functions found");
        }
        this.callback.setResult(result);
    }
}
