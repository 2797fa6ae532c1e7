/*
 * A paged, read-only documents panel that reads a collection on a worker thread and hands the
 * converted documents to the UI thread. open turns an optional query into a one-stage $match
 * pipeline. showDocuments runs a plain find when the pipeline is empty or starts with a
 * CommandDocument, and an aggregation with cursor output otherwise. Each document is converted
 * with BsonConverter, and the whole read is timed and shown with its duration. On failure an error
 * is shown instead.
 */
package unnamed;

import com.mongodb.AggregationOptions;
import com.mongodb.Cursor;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bson.BSONObject;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

/**
 * A read-only results panel that runs a pipeline on a collection and pages through the documents
 * it returns. No stages, or a command document in their place, show the whole collection.
 */
public class CollectionRunner extends PagedDocumentsPanel {

	public CollectionRunner(Composite parent, PanelServices services, ViewMode2 mode) {
		super(parent, services, mode, true);
	}

	/** Shows the collection's documents that match the query (all of them with an empty one). */
	public void open(DatabaseConnection connection, String database, String collection, com.mongodb.DBObject query) {
		// A raw List, because the driver's aggregate takes its stages as a plain list of DBObject.
		List pipeline = new java.util.ArrayList();
		// A null or empty query adds no stage, so the whole collection is read.
		if (query != null && !query.keySet().isEmpty()) {
			pipeline.add(new com.mongodb.BasicDBObject("$match", query));
		}
		showDocuments(connection, database, collection, pipeline);
	}

	/** Runs the pipeline on a worker thread, then shows its documents. */
	public void showDocuments(DatabaseConnection connection, String database, String collection, List pipeline) {
		// Set on the calling thread before the worker starts, so the source name shows while
		// documents load.
		setSourceName(database + "." + collection);
		new NamedDaemonThread(() -> {
			final List<Document2> documents = new ArrayList<>();
			final Instant start = Instant.now();
			try {
				DBCollection source = ((MongoClient) connection.getMongoClient()).getDB(database).getCollection(collection);
				// In this branch any later stages and the command's own content are not used;
				// every document of the collection is read.
				if (pipeline.isEmpty() || pipeline.get(0) instanceof CommandDocument) {
					try (DBCursor cursor = source.find()) {
						while (cursor.hasNext()) {
							documents.add(BsonConverter.toTree(cursor.next(), ""));
						}
					}
				} else {
					// OutputMode.CURSOR has the server return the results through a cursor rather
					// than in one reply document.
					Cursor cursor = source.aggregate(pipeline, AggregationOptions.builder().outputMode(AggregationOptions.OutputMode.CURSOR).build());
					while (cursor.hasNext()) {
						documents.add(BsonConverter.toTree((BSONObject) cursor.next(), ""));
					}
				}
			} catch (Exception e) {
				// On failure the thread ends without replacing the documents already shown; the
				// error message is sent to the UI thread.
				Logger.debug(e, "Could not read documents of " + database + "." + collection);
				asyncExecOnUiThread(() -> showError("Documents", "Could not read the documents of " + database + "." + collection + ":\n\n" + e.getMessage()));
				return;
			}
			// Measured only on success, and covers both the server read and the conversion of
			// every document.
			final Duration duration = Duration.between(start, Instant.now());
			// Widgets may only be changed on the UI thread, hence the asynchronous hand-off of
			// both duration and documents.
			asyncExecOnUiThread(() -> {
				setDuration(duration);
				setDocuments(documents);
			});
		}, "CollectionRunner:" + collection).start();
	}
}
