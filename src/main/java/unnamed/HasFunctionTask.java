/*
 * Background existence check: it looks up the name as _id in system.js and reports true if a
 * document is found and false otherwise. Absence is a normal result here, never an exception.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

class HasFunctionTask extends BackgroundTask {
    final DatabaseConnection client;
    final String dbName;
    final String functionName;
    final ResultCallback callback;
    final JsFunctionStore owner;

    HasFunctionTask(final JsFunctionStore owner, final DatabaseConnection client, final String dbName, final String functionName, final ResultCallback callback) {
        this.owner = owner;
        this.client = client;
        this.dbName = dbName;
        this.functionName = functionName;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The whole document is fetched, but only whether it is null matters.
        final DBObject result = this.owner.getCollection2(this.client, this.dbName).findOne(new BasicDBObject("_id", this.functionName));
        if (result == null) {
            this.callback.setResult(false);
        } else {
            this.callback.setResult(true);
        }
    }
}
