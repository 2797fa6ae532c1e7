package unnamed;

import com.mongodb.DBObject;

/**
 * Reads server documents for the information pages in the background and shows them on the
 * page.
 */
public class OperationLoader {

	/** The index's document (listIndexes) on the index properties page. */
	public static void load(DatabaseConnection connection, String database, String collection, String indexName,
			IndexPropertiesPage page) {
		BackgroundTaskRunner.runAsync(() -> {
			DBObject found = null;
			for (DBObject index : connection.getClient().getDB(database).getCollection(collection).getIndexInfo()) {
				if (indexName.equals(index.get("name"))) {
					found = index;
				}
			}
			if (found == null) {
				throw new IllegalStateException("The index " + indexName + " of " + database + "." + collection
						+ " was not found.");
			}
			ComparedField result = new ComparedField(BsonConverter.toTree(found, "(1) {" + indexName + "}"));
			result.setServerVersion(connection.getServerVersion());
			result.setTarget(database);
			result.setRenameFunction(collection);
			page.getDisplay().asyncExec(() -> page.showResult(result, false));
		}, (java.util.function.Consumer<String>) error -> page.getDisplay().asyncExec(() -> {
			if (!page.isDisposed()) {
				page.showError("Index Properties", error);
			}
		}));
	}
}
