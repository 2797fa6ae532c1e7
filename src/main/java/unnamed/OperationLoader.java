/*
 * Runs server reads on BackgroundTaskRunner and hands results back through asyncExec on the
 * panel's or page's display. The operations read turns each inprog entry into a document and tags
 * results and failures with an id from a shared counter. The index read finds one index by name
 * and wraps it in a ComparedField.
 */
package unnamed;

import com.mongodb.DBObject;

/**
 * Reads server documents for the information pages in the background and shows them on the
 * page.
 */
public class OperationLoader {

	/**
	 * Shared by every operations load, so each read gets a distinct, increasing id.
	 */
	private static final java.util.concurrent.atomic.AtomicInteger nextRequest = new java.util.concurrent.atomic.AtomicInteger();

	/**
	 * The operations in progress (currentOp with the filter's criteria, at most limit of them when
	 * it is above 0) for the current operations screen: they go to the panel's onResultReceived
	 * under the returned request id, then afterRefresh runs. initial marks the screen's first read.
	 */
	public static int load(DatabaseConnection connection, String database, CurrentOperationsPanel panel, int limit,
			boolean initial, CurrentOpFilter filter, Runnable afterRefresh) {
		// Taken before the task starts, so the caller has the id at once and can match later
		// results and failures to it.
		int id = nextRequest.incrementAndGet();
		BackgroundTaskRunner.runAsync(() -> {
			com.mongodb.BasicDBObject command = new com.mongodb.BasicDBObject("currentOp", 1);
			command.putAll(filter.toMap());
			com.mongodb.CommandResult reply = connection.getClient().getDB("admin").command(command,
					com.mongodb.ReadPreference.primary());
			// An error reply throws here, inside the background task, rather than yielding an
			// empty list.
			reply.throwOnError();
			QueryResult result = new QueryResult(command, new com.mongodb.BasicDBObject(), new com.mongodb.BasicDBObject());
			result.setRequestId(id);
			for (Object op : (java.util.List<?>) reply.get("inprog")) {
				// With limit 2 and five running operations, only the first two become documents; a
				// limit of 0 or less keeps them all.
				if (limit > 0 && result.getDocuments().size() >= limit) {
					break;
				}
				DBObject operation = (DBObject) op;
				// The name numbers entries from 1, for example "(1) opid 12 query db.c" for the
				// first one.
				Document2 tree = BsonConverter.toTree(operation, "(" + (result.getDocuments().size() + 1) + ") opid "
						+ operation.get("opid") + " " + operation.get("op") + " " + operation.get("ns"));
				// The document is named and found again by the field the panel's view settings name (opid).
				Document2 document = new Document2(tree.getName(), panel.controller.getSettings().getFilter());
				// The child list is copied first, so the loop is not affected if adding a field
				// changes the tree's own list.
				for (ComparisonNode field : new java.util.ArrayList<>(tree.getChildren())) {
					document.addChild(field);
				}
				result.getDocuments().add(document);
			}
			result.setTotalCount(result.getDocuments().size());
			DefaultImportStatus status = new DefaultImportStatus(null, null, null);
			status.setRequestId(id);
			status.setResult(result);
			status.setCount(result.getDocuments().size());
			panel.getDisplay().asyncExec(() -> {
				if (!panel.isDisposed()) {
					panel.onResultReceived(status, false);
					afterRefresh.run();
				}
			});
		}, (java.util.function.Consumer<String>) error -> panel.getDisplay().asyncExec(() -> {
			// Only a failure of the panel's current request is shown; an older, superseded read
			// fails quietly.
			if (!panel.isDisposed() && panel.isCurrentRequest(id)) {
				panel.onFetchFailed(error);
			}
		}));
		return id;
	}

	/** The index's document (listIndexes) on the index properties page. */
	public static void load(DatabaseConnection connection, String database, String collection, String indexName,
			IndexPropertiesPage page) {
		BackgroundTaskRunner.runAsync(() -> {
			DBObject found = null;
			// Every index is checked; when several share the name, the last one is kept.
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
