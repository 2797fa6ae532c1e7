/*
 * Copies documents from a source collection, selected by an optional where filter, into a target
 * collection by reusing the collection importer with fixed settings. Closing the source also
 * disconnects the source connection when a connection manager was given.
 */
package unnamed;

import com.mongodb.MongoClient;

import org.pmw.tinylog.Logger;

public class CollectionDocumentImporter extends AbstractCollectionImporter {

	protected final DatabaseConnection sourceConnection;

	public CollectionDocumentImporter(DatabaseConnection connectionProvider, String database, String collection, DatabaseConnection srcConnectionProvider,
			String sourceDatabaseName, String sourceCollectionName, String where, IdConflictPolicy writeMode, ImportListener listener,
			ConnectionManager connectionManager) {
		super((MongoClient) srcConnectionProvider.getClient(), sourceDatabaseName, sourceCollectionName,
				where, null, null, null, 0, 0, connectionProvider,
				database, collection, false, writeMode, listener, connectionManager);
		sourceConnection = srcConnectionProvider;
		// Reads in batches of 16 with cursor and snapshot use switched off.
		useCursor = false;
		useSnapshot = false;
		batchSize = 16;
	}

	@Override
	protected boolean closeSource(String[] messageHolder) {
 		closeQuery();
		Logger.debug("DocumentImporterFromCollection: closing source collection");
		if (connectionManager != null) {
			connectionManager.disconnect(sourceConnection);
		}
		return true;
	}
}
