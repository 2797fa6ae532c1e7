/*
 * Runs a collection action as a background database command: run resolves the named database
 * through the connection's MongoClient and passes it, with the collection info, to
 * RoleManager.applyCollectionAction.
 */
package unnamed;

import com.mongodb.DB;
import com.mongodb.MongoClient;

class CollectionActionTask extends DatabaseCommandTask {

	final DatabaseConnection connection;
	final String databaseName;
	final CollectionInfo info;
	final RoleManager owner;

	CollectionActionTask(RoleManager owner, DatabaseConnection connection, String databaseName,
			CollectionInfo info) {
		super();
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.info = info;
	}

	@Override
	public void run() {
		// The client is cast to MongoClient, so a connection holding any other client type fails
		// here with a ClassCastException.
		DB db = ((MongoClient) connection.getClient()).getDB(databaseName);
		RoleManager.applyCollectionAction(owner, db, info);
	}
}
