/*
 * Background job that deletes, in one remove, every system.js document whose _id is in the given
 * list, and reports how many were deleted.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.WriteResult;

import java.util.List;

class RemoveFunctionsTask extends BackgroundTask {
    final DatabaseConnection client;
    final String dbName;
    final List names;
    final CompletionCallback callback;
    final JsFunctionStore owner;

    RemoveFunctionsTask(final JsFunctionStore owner, final DatabaseConnection client, final String dbName, final List names, final CompletionCallback callback) {
        this.owner = owner;
        this.client = client;
        this.dbName = dbName;
        this.names = names;
        this.callback = callback;
    }

    @Override
    public void run() {
        final WriteResult result = this.owner.getCollection2(this.client, this.dbName).remove(new BasicDBObject("_id", new BasicDBObject("$in", this.names)));
        // getN counts documents actually removed, so missing names add nothing: removing ["a",
        // "b"] when only "a" exists reports 1.
        this.callback.setAffectedCount(result.getN());
    }
}
