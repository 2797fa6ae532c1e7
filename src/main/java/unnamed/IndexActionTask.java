/*
 * Applies an index action: run resolves the named database through the connection's MongoClient
 * and passes it, with the CollectionInfo, to RoleManager.applyIndexAction, which does the work.
 */
package unnamed;

import com.mongodb.DB;
import com.mongodb.MongoClient;

class IndexActionTask extends DatabaseCommandTask {

	final DatabaseConnection connection;
	final String databaseName;
	final CollectionInfo index;
	final RoleManager owner;

	IndexActionTask(RoleManager owner, DatabaseConnection connection, String databaseName,
			CollectionInfo index) {
		super();
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.index = index;
	}

	@Override
	public void run() {
		DB db = ((MongoClient) connection.getClient()).getDB(databaseName);
		RoleManager.applyIndexAction(owner, db, index);
	}
}
