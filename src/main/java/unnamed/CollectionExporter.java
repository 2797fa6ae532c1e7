/*
 * Carries out the results panels' document work on the server through the legacy DBCollection API.
 * Each request parses its JSON texts on the calling thread, so a syntax error is thrown at once
 * with the failing field marked, and then runs the server work on a new named thread. Queries
 * return an id from a shared counter, and their display-thread callbacks drop answers once the
 * panel's current request differs. Field and element edits go through runUpdate, which changes the
 * local node tree only after the server has accepted the update. Exports are passed on to
 * ExportRunner.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Binary;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.WriteResult;

/**
 * The document service of the results panels: reads pages of a query (find, findOne, count,
 * explain) and makes every document, field and element change on the server, each on a worker
 * thread. Results go back through the panel's callbacks; a request id lets a panel drop answers
 * to requests it has given up.
 */
public class CollectionExporter {

	/** Receives the outcome of removing selected items: an error ("" on success), the removed
	 * documents and, per document, the removed fields and array element indexes. */
	public interface RemovalCallback {
		void accept(Object error, Object removedDocuments, Object modifiedItems);
	}

	/** Receives a count: the request id, the count and an error ("" on success). */
	public interface CountCallback {
		void accept(int requestId, long count, String error);
	}

	/**
	 * Source of every request id; ids start at 1 and only grow.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private final BsonConverter converter = new BsonConverter();
	private final EditorOptions editorOptions = new EditorOptions();

	static DBCollection collectionOf(DatabaseConnection connection, String database, String collection) {
		// Casts the connection's client to the legacy MongoClient, whose getDB gives the
		// DBCollection API used throughout.
		return ((MongoClient) connection.getMongoClient()).getDB(database).getCollection(collection);
	}

	private int nextRequest() {
		// Atomic, so ids stay unique whichever thread asks.
		return requests.incrementAndGet();
	}

	private static void runAsync(String name, Runnable work) {
		// Each task runs on its own new thread, named e.g. "Documents: find".
		new NamedDaemonThread(work, "Documents: " + name).start();
	}

	/** Parses shell JSON; an empty text is {}. The field marks which text failed (0 query, 1 projection, 2 sort). */
	static BasicDBObject parse(String json, int field) {
		// Null or blank text gives an empty filter, which matches every document.
		if (json == null || json.trim().isEmpty()) {
			return new BasicDBObject();
		}
		try {
			return new DateParser().parse(json);
		} catch (JsonSyntaxException e) {
			// Marks which text failed, so the caller can point at the query, projection or sort
			// box.
			throw e.setField(field);
		}
	}

	public EditorOptions getEditorOptions() {
		return editorOptions;
	}

	public boolean validateJson(String json) {
		// A parse error is thrown; true comes back only when the text parses.
		new DateParser().parse(json);
		return true;
	}

	/* Queries. */

	/**
	 * Runs find and reads one page from pageSkip (or, with pageSkip -1, the last page); the cursor
	 * stays open while more documents may follow.
	 */
	public int find(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			String query, String projection, String sort, int skip, int limit, int pageSize, int pageSkip) {
		// All three are parsed before a request id is taken, so a bad text throws to the caller
		// and no thread starts.
		BasicDBObject q = parse(query, 0);
		BasicDBObject p = parse(projection, 1);
		BasicDBObject s = parse(sort, 2);
		int id = nextRequest();
		runAsync("find", () -> {
			Instant start = Instant.now();
			try {
				DBCollection coll = collectionOf(connection, database, collection);
				// The count honours skip and limit, so total is the size of the result, not of the
				// collection.
				long total = coll.getCount(q, null, limit, skip);
				// pageSkip -1 asks for the last page: 95 results with pages of 20 give offset 75,
				// and 12 results give 0, never a negative offset.
				int offset = pageSkip < 0 ? (int) Math.max(0, total - pageSize) : pageSkip;
				QueryResult result = new QueryResult(q, p, s);
				result.setRequestId(id);
				result.setSkip(skip);
				result.setLimit(limit);
				result.setTotalCount(total);
				result.setOffset(offset);
				// An empty projection is passed as null, so all fields come back.
				DBCursor cursor = coll.find(q, p.keySet().isEmpty() ? null : p).sort(s).skip(skip);
				if (limit > 0) {
					cursor.limit(limit);
				}
				int read = 0;
				// Reads from the start of the result and keeps only documents from offset on; e.g.
				// offset 40 with pages of 20 reads 60 documents and keeps the last 20.
				while (read < offset + pageSize && cursor.hasNext()) {
					DBObject doc = cursor.next();
					if (read >= offset) {
						result.getDocuments().add(BsonConverter.toTree(doc, ""));
					}
					read++;
				}
				// Counts the documents read, so fetchMore continues from here.
				result.setCursorPosition(read);
				// The cursor stays in the result only while more documents follow; otherwise it is
				// closed at once.
				if (cursor.hasNext()) {
					result.setCursor(cursor);
				} else {
					cursor.close();
				}
				result.setDuration(Duration.between(start, Instant.now()));
				panel.asyncExecOnUiThread(() -> {
					// An outdated answer is dropped, and its cursor is closed because no result
					// will hold it.
					if (!panel.isCurrentRequest(id)) {
						cursor.close();
						return;
					}
					// The store is cleared before the new result loads, so pages of an earlier
					// query never mix in.
					panel.pageStore.clear();
					panel.setResult(result, true);
					panel.pageStore.load(result.getDocuments(), offset, total);
					panel.showPageItems(offset, pageSize);
					panel.clearStatus();
				});
			} catch (Exception e) {
				Logger.debug(e, "find failed");
				panel.asyncExecOnUiThread(() -> {
					if (panel.isCurrentRequest(id)) {
						panel.onFetchFailed(e.getMessage());
					}
				});
			}
		});
		return id;
	}

	/**
	 * Reads the documents from the cursor up to index end (exclusive) of the result, adding them to
	 * the page store, and shows the page from skip; -1 when the cursor is already used up.
	 */
	public int fetchMore(DatabaseConnection connection, String database, String collection, Object cursorObject,
			int skip, int end, int cached, ResultsPanelBase2 panel) {
		// No live cursor: the caller has to run the query again.
		if (!(cursorObject instanceof DBCursor)) {
			return -1;
		}
		DBCursor cursor = (DBCursor) cursorObject;
		// Read before the worker starts, so the fetch extends the result that was current at the
		// call.
		QueryResult current = panel.currentResult;
		int id = nextRequest();
		int pageSize = panel.pageSize;
		runAsync("fetch", () -> {
			try {
				List<Document2> docs = new ArrayList<>();
				int position = current.getCursorPosition();
				// Continues from the stored position up to end; e.g. position 60 and end 100 read
				// up to 40 more.
				while (position < end && cursor.hasNext()) {
					docs.add(BsonConverter.toTree(cursor.next(), ""));
					position++;
				}
				int read = position;
				// Asked on the worker thread, since it may wait for the server.
				boolean more = cursor.hasNext();
				panel.asyncExecOnUiThread(() -> {
					if (!panel.isCurrentRequest(id)) {
						return;
					}
					panel.pageStore.append(docs);
					current.setCursorPosition(read);
					// An exhausted cursor is closed and dropped, so a later fetchMore returns -1.
					if (!more) {
						cursor.close();
						current.setCursor(null);
					}
					panel.showPageItems(skip, pageSize);
					panel.clearStatus();
				});
			} catch (Exception e) {
				// Unlike find, a failure is shown whatever the current request is.
				panel.asyncExecOnUiThread(() -> panel.onFetchFailed(e.getMessage()));
			}
		});
		return id;
	}

	public int findOne(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			String query, String projection) {
		BasicDBObject q = parse(query, 0);
		BasicDBObject p = parse(projection, 1);
		int id = nextRequest();
		runAsync("findOne", () -> {
			Instant start = Instant.now();
			try {
				// Null when nothing matches, which leaves an empty result with total 0.
				DBObject doc = collectionOf(connection, database, collection).findOne(q, p.keySet().isEmpty() ? null : p);
				QueryResult result = new QueryResult(q, p, new BasicDBObject());
				result.setRequestId(id);
				if (doc != null) {
					result.getDocuments().add(BsonConverter.toTree(doc, ""));
				}
				result.setTotalCount(result.getDocuments().size());
				result.setDuration(Duration.between(start, Instant.now()));
				panel.asyncExecOnUiThread(() -> {
					if (!panel.isCurrentRequest(id)) {
						return;
					}
					panel.setResult(result, true);
					panel.clearStatus();
				});
			} catch (Exception e) {
				panel.asyncExecOnUiThread(() -> panel.onFetchFailed(e.getMessage()));
			}
		});
		return id;
	}

	public int count(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			String query, int skip, int limit, CountCallback callback) {
		BasicDBObject q = parse(query, 0);
		int id = nextRequest();
		runAsync("count", () -> {
			long count = 0;
			String error = "";
			try {
				count = collectionOf(connection, database, collection).getCount(q, null, limit, skip);
			} catch (Exception e) {
				error = String.valueOf(e.getMessage());
			}
			long c = count;
			String err = error;
			// The callback checks the request id, which clearStatus resets.
			panel.asyncExecOnUiThread(() -> {
				callback.accept(id, c, err);
				panel.clearStatus();
			});
		});
		return id;
	}

	public int explain(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			String query, String projection, String sort, int skip, int limit) {
		BasicDBObject q = parse(query, 0);
		BasicDBObject p = parse(projection, 1);
		BasicDBObject s = parse(sort, 2);
		int id = nextRequest();
		runAsync("explain", () -> {
			try {
				DBCursor cursor = collectionOf(connection, database, collection).find(q, p.keySet().isEmpty() ? null : p).sort(s).skip(skip);
				if (limit > 0) {
					cursor.limit(limit);
				}
				DBObject plan = cursor.explain();
				QueryResult result = new QueryResult(q, p, s);
				result.setRequestId(id);
				result.setType(ResultType.EXPLAIN_RESULT);
				result.setExplanation(plan);
				panel.asyncExecOnUiThread(() -> {
					panel.clearStatus();
					// The explain answer is always shown: it takes over the panel's current
					// request id instead of checking it.
					panel.requestId = id;
					panel.setResult(result, true);
				});
			} catch (Exception e) {
				panel.asyncExecOnUiThread(() -> {
					panel.clearStatus();
					panel.showError("Explain", "explain() failed:\n\n" + e.getMessage());
				});
			}
		});
		return id;
	}

	/* Documents. */

	public boolean insertDocument(DatabaseConnection connection, String database, String collection, String json,
			BiConsumer<String, Document2> callback) {
		// Parsed on the calling thread; the callback is then called on the worker thread.
		BasicDBObject doc = parse(json, 0);
		runAsync("insert", () -> {
			try {
				collectionOf(connection, database, collection).insert(doc);
				// The legacy insert adds an _id to an object that has none, so the returned tree
				// shows the stored id.
				callback.accept("", BsonConverter.toTree(doc, ""));
			} catch (Exception e) {
				callback.accept(String.valueOf(e.getMessage()), null);
			}
		});
		return true;
	}

	public boolean deleteDocument(DatabaseConnection connection, String database, String collection, Document2 doc,
			Consumer consumer) {
		// Without an _id the document cannot be addressed, so nothing is sent and false comes
		// back.
		Object id = doc.idValueOf(converter);
		if (id == null) {
			return false;
		}
		runAsync("remove", () -> {
			try {
				collectionOf(connection, database, collection).remove(new BasicDBObject("_id", id));
				// "" reports success, otherwise the error message; called on the worker thread.
				consumer.accept("");
			} catch (Exception e) {
				consumer.accept(String.valueOf(e.getMessage()));
			}
		});
		return true;
	}

	/** Reads one document by _id for the JSON editor. */
	public int fetchDocument(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			Object id, BiConsumer<Document2, String> callback) {
		int rid = nextRequest();
		runAsync("fetch document", () -> {
			try {
				DBObject doc = collectionOf(connection, database, collection).findOne(new BasicDBObject("_id", id));
				Document2 tree = doc == null ? null : BsonConverter.toTree(doc, "");
				panel.asyncExecOnUiThread(() -> callback.accept(tree, doc == null ? "Document not found" : ""));
			} catch (Exception e) {
				panel.asyncExecOnUiThread(() -> callback.accept(null, e.getMessage()));
			}
		});
		return rid;
	}

	/** Reads the document again and puts the new copy in the view; -1 when it has no _id. */
	public int refreshDocument(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			Document2 document, Object projection) {
		Object id = document.idValueOf(converter);
		if (id == null) {
			return -1;
		}
		int rid = nextRequest();
		runAsync("refresh document", () -> {
			try {
				// Reuses the view's projection so the new copy shows the same fields; an empty
				// projection means all fields.
				DBObject p = projection instanceof DBObject && !((DBObject) projection).keySet().isEmpty() ? (DBObject) projection : null;
				DBObject doc = collectionOf(connection, database, collection).findOne(new BasicDBObject("_id", id), p);
				panel.asyncExecOnUiThread(() -> {
					panel.clearStatus();
					if (doc == null) {
						panel.showError("Refresh Document", "The document no longer exists.");
					} else {
						Document2 fresh = BsonConverter.toTree(doc, "");
						// Keeps the isNew flag of the shown copy.
						fresh.isNew = document.isNew;
						panel.replaceDocument(document, fresh);
					}
				});
			} catch (Exception e) {
				panel.asyncExecOnUiThread(() -> panel.onFetchFailed(e.getMessage()));
			}
		});
		return rid;
	}

	/** Replaces the document with the edited JSON; the _id stays that of the document. */
	public boolean updateDocumentJson(DatabaseConnection connection, String database, String collection,
			ResultsPanelBase2 panel, Document2 doc, String json) {
		BasicDBObject replacement = parse(json, 0);
		Object id = doc.idValueOf(converter);
		runAsync("replace", () -> {
			try {
				// The _id is put back so the replacement can neither change nor drop it; edited
				// JSON without an _id still replaces the same document.
				replacement.put("_id", id);
				collectionOf(connection, database, collection).update(new BasicDBObject("_id", id), replacement);
				Document2 fresh = BsonConverter.toTree(replacement, "");
				fresh.isNew = doc.isNew;
				panel.asyncExecOnUiThread(() -> {
					panel.clearStatus();
					panel.replaceDocument(doc, fresh);
				});
			} catch (Exception e) {
				panel.asyncExecOnUiThread(() -> {
					panel.clearStatus();
					panel.showError("Update Document", e.getMessage());
				});
			}
		});
		return true;
	}

	public void updateDocuments(DatabaseConnection connection, String database, String collection, String filter,
			String update, boolean upsert, boolean multi, ResultsPanelBase2 panel, Function onSuccess, Function onError) {
		BasicDBObject f = parse(filter, 0);
		BasicDBObject u = parse(update, 0);
		runAsync("update", () -> {
			try {
				WriteResult result = collectionOf(connection, database, collection).update(f, u, upsert, multi);
				// When no existing document was updated but an id was upserted, the update
				// inserted a document, reported as upserted.
				String message = result.getN() + StringUtils2.pluralSuffix(" document", result.getN())
						+ (result.isUpdateOfExisting() || result.getUpsertedId() == null ? " updated" : " upserted");
				// Called on the worker thread, whereas removeDocuments moves its callbacks to the
				// display thread.
				onSuccess.apply(message);
			} catch (Exception e) {
				onError.apply("Update failed:\n\n" + e.getMessage());
			}
		});
	}

	public void removeDocuments(DatabaseConnection connection, String database, String collection, String filter,
			ResultsPanelBase2 panel, Function onSuccess, Function onError) {
		BasicDBObject f = parse(filter, 0);
		runAsync("remove", () -> {
			try {
				WriteResult result = collectionOf(connection, database, collection).remove(f);
				String message = result.getN() + StringUtils2.pluralSuffix(" document", result.getN()) + " removed";
				panel.asyncExecOnUiThread(() -> onSuccess.apply(message));
			} catch (Exception e) {
				panel.asyncExecOnUiThread(() -> onError.apply("Remove failed:\n\n" + e.getMessage()));
			}
		});
	}

	/* Fields and elements. */

	/** The documents a field change applies to: all, those of the query, or the node's own. */
	private BasicDBObject scopeFilter(ComparisonNode node, String query, FieldAddCallback options) {
		// allDocuments wins over matchingQuery; an empty filter matches every document.
		if (options != null && options.allDocuments) {
			return new BasicDBObject();
		}
		// A blank query falls back to the node's own document.
		if (options != null && options.matchingQuery && query != null && !query.isEmpty()) {
			return parse(query, 0);
		}
		return new BasicDBObject("_id", node.idValueOf(converter));
	}

	private static boolean multi(FieldAddCallback options) {
		// Only a wider scope sets multi, since an _id filter matches one document anyway.
		return options != null && (options.allDocuments || options.matchingQuery);
	}

	/** Runs an update and reports its outcome; onDone runs on the display thread after success. */
	private void runUpdate(String name, DatabaseConnection connection, String database, String collection,
			ExportJobHandle handle, DBObject filter, DBObject update, boolean multi, Runnable onDone, Runnable onFail) {
		// Only a results view gets display-thread callbacks; any other handle hears only about
		// failures.
		ResultsCallbacks view = handle instanceof ResultsCallbacks ? (ResultsCallbacks) handle : null;
		runAsync(name, () -> {
			try {
				// upsert is always false, so a filter that matches nothing changes nothing.
				WriteResult result = collectionOf(connection, database, collection).update(filter, update, false, multi);
				if (view != null) {
					view.asyncExecOnUiThread(() -> {
						view.clearStatus();
						if (onDone != null) {
							onDone.run();
						}
						// A scoped change may have touched documents not on screen, so a refresh
						// is offered along with the count.
						if (multi) {
							view.showRefreshPrompt(name, result.getN() + StringUtils2.pluralSuffix(" document", result.getN()) + " updated.", true);
						}
					});
				}
			} catch (Exception e) {
				Logger.debug(e, name + " failed");
				if (view != null) {
					view.asyncExecOnUiThread(() -> {
						view.clearStatus();
						if (onFail != null) {
							onFail.run();
						}
						view.showInformation(name, "Failed: " + e.getMessage());
					});
				} else {
					// Called from the worker thread.
					handle.showError(name, e.getMessage());
				}
			}
		});
	}

	/** Sets the node's value (in place, e.g. after an edit in the view). */
	public boolean setFieldValue(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			ComparisonNode target, ValueType type, Object value) {
		if (target.idValueOf(converter) == null) {
			return false;
		}
		// Kept so a failed update can restore the shown value.
		Object old = target.getValue();
		runUpdate("Set Value", connection, database, collection, panel, new BasicDBObject("_id", target.idValueOf(converter)),
				new BasicDBObject("$set", new BasicDBObject(target.getFieldName(), value)), false, () -> {
					target.setType(type);
					target.setValue(value);
					panel.onNodeChanged(target);
				}, () -> panel.onUpdateError(target, old, "update failed"));
		return true;
	}

	/** Edit Value: $set of the new value, in this document or in the chosen scope. */
	public boolean editValue(DatabaseConnection connection, String database, String collection, ExportJobHandle handle,
			ComparisonNode target, String query, Object value, FieldAddCallback options) {
		ValueType type = converter.bsonTypeOf(value);
		Object stored = value;
		runUpdate("Edit Value", connection, database, collection, handle, scopeFilter(target, query, options),
				new BasicDBObject("$set", new BasicDBObject(target.getFieldName(), stored)), multi(options), () -> {
					// The local tree changes only after the server has accepted the update.
					replaceNode(target, stored, type, handle);
				}, null);
		return true;
	}

	/** Puts a new value in place of the node in its parent, as a new node when it becomes an object or array. */
	private void replaceNode(ComparisonNode target, Object value, ValueType type, ExportJobHandle handle) {
		ComparisonNode parent = target.getParent();
		// An object or array value becomes a subtree; a plain value gives no ComparisonNode.
		Object nodes = BsonConverter.toNodes(value);
		// The node is swapped for a new one whenever the new or the old value is an object or
		// array; a plain value over a plain value is updated in place.
		if (nodes instanceof Container || target instanceof Container) {
			ComparisonNode fresh = nodes instanceof ComparisonNode ? (ComparisonNode) nodes : new ComparisonNode(target.getName(), type, value);
			fresh.setName(target.getName());
			// Array elements are put back under their index name.
			if (parent instanceof ArrayField) {
				((ArrayField) parent).put(target.getName(), fresh);
			} else if (parent instanceof EmbeddedDocument) {
				// Relies on getChildren returning the live list: the fresh node is moved from
				// wherever addChild put it back to the old position, e.g. index 2 of 5 stays 2.
				List<ComparisonNode> children = ((Container) parent).getChildren();
				int index = children.indexOf(target);
				((Container) parent).removeChild(target);
				((Container) parent).addChild(fresh);
				children.remove(fresh);
				// Math.max places the node first when target was not found (index -1).
				children.add(Math.max(0, index), fresh);
			}
			if (handle instanceof ResultsCallbacks) {
				((ResultsCallbacks) handle).onDocumentChanged(fresh.getDocument());
			}
		} else {
			target.setType(type);
			target.setValue(value);
			if (handle instanceof ResultsCallbacks) {
				((ResultsCallbacks) handle).onNodeChanged(target);
			}
		}
	}

	/** Adds a field at a path below a node (the table's Add Field (Column)). */
	public boolean addFieldValue(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			ComparisonNode parent, List path, int pathStart, ComparisonNode newField, FieldAddCallback options,
			String query, Function overwriteConfirm) {
		// Joins the parent's path, the path steps from pathStart on and the new field's name with
		// dots; e.g. parent path [a], step b and name c give a.b.c.
		StringBuilder prefix = new StringBuilder();
		List<String> parentPath = parent.getPath();
		for (String name : parentPath) {
			prefix.append(name).append('.');
		}
		for (int i = pathStart; i < path.size(); i++) {
			prefix.append(((ComparisonNode) path.get(i)).getName()).append('.');
		}
		String full = prefix + newField.getName();
		// For a top-level document, one leading dot is stripped from the prefix.
		if (parent instanceof Document2 && parentPath.isEmpty()) {
			full = prefix.toString().replaceFirst("^\\.", "") + newField.getName();
		}
		runUpdate("Add Field", connection, database, collection, panel, scopeFilter(parent, query, options),
				new BasicDBObject("$set", new BasicDBObject(full, newField.getValue())), multi(options), () -> {
					// A field added directly to an object is added locally; a deeper path reloads
					// the whole document from the server.
					if (parent instanceof EmbeddedDocument && path.size() <= pathStart) {
						((EmbeddedDocument) parent).addField(newField);
						panel.onDocumentChanged(parent.getDocument());
					} else {
						panel.refreshDocument(parent.getDocument());
					}
				}, null);
		return true;
	}

	/** Add Field/Value on an object; returns the new field's name. */
	public String insertField(DatabaseConnection connection, String database, String collection, ExportJobHandle handle,
			EmbeddedDocument parent, String query, ValueType type, String name, Object value, FieldAddCallback options) {
		List<String> path = parent.getPath();
		String full = path.isEmpty() ? name : path + "." + name;
		runUpdate("Add Field", connection, database, collection, handle, scopeFilter(parent, query, options),
				new BasicDBObject("$set", new BasicDBObject(full, value)), multi(options), () -> {
					Object nodes = BsonConverter.toNodes(value);
					ComparisonNode field = nodes instanceof ComparisonNode ? (ComparisonNode) nodes
							: new ComparisonNode(name, converter.bsonTypeOf(value), value);
					field.setName(name);
					parent.addField(field);
					if (handle instanceof ResultsCallbacks) {
						((ResultsCallbacks) handle).onDocumentChanged(parent.getDocument());
					}
				}, null);
		return name;
	}

	/** Add Element: $push to the array. */
	public boolean insertElement(DatabaseConnection connection, String database, String collection, ExportJobHandle handle,
			ArrayField container, ValueType type, Object value) {
		// $push appends, so the local array also gets the element at its end.
		runUpdate("Add Element", connection, database, collection, handle,
				new BasicDBObject("_id", container.idValueOf(converter)),
				new BasicDBObject("$push", new BasicDBObject(container.getFieldName(), value)), false, () -> {
					Object nodes = BsonConverter.toNodes(value);
					ComparisonNode element = nodes instanceof ComparisonNode ? (ComparisonNode) nodes
							: new ComparisonNode("", converter.bsonTypeOf(value), value);
					container.addElement(element);
					if (handle instanceof ResultsCallbacks) {
						((ResultsCallbacks) handle).onDocumentChanged(container.getDocument());
					}
				}, null);
		return true;
	}

	/** Rename Field in place (the view's own rename). */
	public boolean renameField(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			ComparisonNode target, String name) {
		// An empty query and no options limit the rename to this document.
		return renameField(connection, database, collection, panel, target, "", name, null);
	}

	/** Rename Field: $rename, in this document or in the chosen scope. */
	public boolean renameField(DatabaseConnection connection, String database, String collection, ExportJobHandle handle,
			ComparisonNode field, String query, String newName, FieldAddCallback options) {
		List<String> path = new ArrayList<>(field.getPath());
		// $rename takes the full new path: renaming a.b to c sends a.b to a.c, so the field stays
		// in its object.
		path.set(path.size() - 1, newName);
		String oldName = field.getName();
		runUpdate("Rename Field", connection, database, collection, handle, scopeFilter(field, query, options),
				new BasicDBObject("$rename", new BasicDBObject(field.getFieldName(), String.join(".", path))), multi(options), () -> {
					field.setName(newName);
					if (handle instanceof ResultsCallbacks) {
						((ResultsCallbacks) handle).onNodeChanged(field);
					}
				}, () -> {
					if (handle instanceof ResultsCallbacks) {
						((ResultsCallbacks) handle).onRenameError(field, oldName, "rename failed");
					}
				});
		return true;
	}

	/** Remove Field: $unset, in this document (query null), all ("{}") or those of the query. */
	public boolean removeField(DatabaseConnection connection, String database, String collection, ExportJobHandle handle,
			ComparisonNode field, String query) {
		// A null query limits the change to this document; any query text, even "{}" for all,
		// updates every match.
		DBObject filter = query == null ? new BasicDBObject("_id", field.idValueOf(converter)) : parse(query, 0);
		runUpdate("Remove Field", connection, database, collection, handle, filter,
				new BasicDBObject("$unset", new BasicDBObject(field.getFieldName(), "")), query != null, () -> {
					if (handle instanceof ResultsCallbacks) {
						((ResultsCallbacks) handle).onNodeRemoved(field);
					}
				}, null);
		return true;
	}

	/** Removes the first or last element with $pop. */
	public boolean removeEndElement(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			ArrayField array, boolean last) {
		// $pop with 1 removes the last element and -1 the first; the local array loses the same
		// end.
		runUpdate("Remove Element", connection, database, collection, panel, new BasicDBObject("_id", array.idValueOf(converter)),
				new BasicDBObject("$pop", new BasicDBObject(array.getFieldName(), last ? 1 : -1)), false, () -> {
					array.removeAt(last ? array.getElements().size() - 1 : 0);
					array.compact();
					panel.notifyChange(array, ChangeKind.ELEMENT_REMOVED);
				}, null);
		return true;
	}

	/** Removes a middle element: the array is written back without it. */
	public boolean removeElement(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			ArrayField array, String name) {
		// The element's name is its index, e.g. "3".
		int index = Integer.parseInt(name);
		// The array is rebuilt from the local tree without the element and written back whole,
		// since no update operator removes an element by index.
		BasicDBList values = (BasicDBList) BsonConverter.toDBList(array);
		// remove(int) removes by position, not by value.
		values.remove(index);
		runUpdate("Remove Element", connection, database, collection, panel, new BasicDBObject("_id", array.idValueOf(converter)),
				new BasicDBObject("$set", new BasicDBObject(array.getFieldName(), values)), false, () -> {
					array.removeAt(index);
					array.compact();
					panel.notifyChange(array, ChangeKind.ELEMENT_REMOVED);
				}, null);
		return true;
	}

	/**
	 * Removes the selected documents and fields: documents by _id, fields with $unset and array
	 * elements by writing the array back without them, after the counts are confirmed.
	 */
	public boolean removeSelected(DatabaseConnection connection, String database, String collection, RemovalCallback callback,
			Function<ValueTriple, Boolean> confirm, List selection) {
		List<Document2> documents = new ArrayList<>();
		Map<Document2, Pair<List<ComparisonNode>, Map<ArrayField, List<Integer>>>> parts = new LinkedHashMap<>();
		int items = 0;
		// Whole documents are gathered first, so fields inside a selected document are skipped, as
		// the document goes anyway.
		for (Object o : selection) {
			if (o instanceof Document2) {
				documents.add((Document2) o);
			}
		}
		for (Object o : selection) {
			if (!(o instanceof ComparisonNode) || o instanceof Document2) {
				continue;
			}
			ComparisonNode node = (ComparisonNode) o;
			Document2 doc = node.getDocument();
			// A document's _id field is never removed on its own.
			if (doc == null || documents.contains(doc) || node.isDocumentId()) {
				continue;
			}
			Pair<List<ComparisonNode>, Map<ArrayField, List<Integer>>> p = parts.computeIfAbsent(doc,
					d -> new Pair<>(new ArrayList<>(), new LinkedHashMap<>()));
			if (node.getParent() instanceof ArrayField) {
				// Elements are grouped by array, so each array is rewritten once.
				p.getSecond().computeIfAbsent((ArrayField) node.getParent(), a -> new ArrayList<>()).add(Integer.parseInt(node.getName()));
			} else {
				p.getFirst().add(node);
			}
			items++;
		}
		// Passes the counts to confirm: whole documents, single items and documents touched; false
		// cancels before anything is sent.
		if (!confirm.apply(new ValueTriple(documents.size(), items, parts.size()))) {
			return false;
		}
		runAsync("remove selected", () -> {
			try {
				DBCollection coll = collectionOf(connection, database, collection);
				for (Document2 doc : documents) {
					coll.remove(new BasicDBObject("_id", doc.idValueOf(converter)));
				}
				for (Map.Entry<Document2, Pair<List<ComparisonNode>, Map<ArrayField, List<Integer>>>> e : parts.entrySet()) {
					BasicDBObject unset = new BasicDBObject();
					for (ComparisonNode field : e.getValue().getFirst()) {
						unset.put(field.getFieldName(), "");
					}
					BasicDBObject set = new BasicDBObject();
					for (Map.Entry<ArrayField, List<Integer>> arr : e.getValue().getSecond().entrySet()) {
						// Indexes are removed from highest to lowest so earlier removals don't
						// shift later ones: removing 1 and 3 from [a, b, c, d] takes d, then b,
						// leaving [a, c].
						arr.getValue().sort(null);
						BasicDBList values = (BasicDBList) BsonConverter.toDBList(arr.getKey());
						for (int i = arr.getValue().size() - 1; i >= 0; i--) {
							values.remove((int) arr.getValue().get(i));
						}
						set.put(arr.getKey().getFieldName(), values);
					}
					// $unset and $set go in a single update per document.
					BasicDBObject update = new BasicDBObject();
					if (!unset.isEmpty()) {
						update.put("$unset", unset);
					}
					if (!set.isEmpty()) {
						update.put("$set", set);
					}
					coll.update(new BasicDBObject("_id", e.getKey().idValueOf(converter)), update);
				}
				// Called on the worker thread with the collections that were removed.
				callback.accept("", documents, parts);
			} catch (Exception ex) {
				// On failure the callback gets empty collections.
				callback.accept(ex.getMessage(), new ArrayList<>(), new LinkedHashMap<>());
			}
		});
		return true;
	}

	/* Copy, paste and files. */

	/** The node as text: its shown value, its JSON value, or "name": value. */
	public String exportValue(ResultsPanelBase2 panel, ComparisonNode node, CopyKind kind) {
		if (node == null) {
			return null;
		}
		// A whole document is always copied as JSON, whatever the kind.
		if (node instanceof Document2) {
			return formatDocument((Document2) node, JsonWriterMode.NONE);
		}
		switch (kind) {
		case VALUE_AS_TEXT:
			if (node instanceof Container) {
				return formatValue(node, JsonWriterMode.FIELD_VALUE_ONLY);
			}
			// A string is copied raw, without quotes; other values use the converter's rendering.
			return node.getValue() instanceof String ? (String) node.getValue() : converter.renderValue(node);
		case VALUE:
			return formatValue(node, JsonWriterMode.FIELD_VALUE_ONLY);
		default:
			return formatValue(node, JsonWriterMode.NONE);
		}
	}

	/** The selected nodes as text, one per line. */
	public String exportDocuments(ResultsPanelBase2 panel, List selection) {
		StringBuilder sb = new StringBuilder();
		for (Object o : selection) {
			if (o instanceof ComparisonNode) {
				// Newlines go only between entries, none at the end.
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(exportValue(panel, (ComparisonNode) o, CopyKind.FIELD));
			}
		}
		return sb.toString();
	}

	/** Copies the documents of the selection as JSON; the text goes to the callback. */
	public int copyDocuments(ResultsPanelBase2 panel, List selection, ExportField style, Consumer<String> callback,
			boolean strict, Shell shell) {
		int id = nextRequest();
		List<Document2> docs = new ArrayList<>();
		for (Object o : selection) {
			Document2 doc = o instanceof ComparisonNode ? ((ComparisonNode) o).getDocument() : null;
			// Any node of a document selects that document, once, in order of first appearance.
			if (doc != null && !docs.contains(doc)) {
				docs.add(doc);
			}
		}
		FragmentFactory factory = converter.fragmentFactoryFor(style);
		runAsync("copy", () -> {
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (Document2 doc : docs) {
				sb.append(factory.createFragment(BsonConverter.toDBObject(doc)).text).append('\n');
				// Progress is reported per document from the worker thread, e.g. 3 of 10.
				panel.updateProgress(++n, docs.size());
			}
			callback.accept(sb.toString());
			panel.asyncExecOnUiThread(panel::clearStatus);
		});
		return id;
	}

	/**
	 * Inserts the documents of JSON text (one object, a sequence of objects, or an array of them);
	 * an _id that exists already gets a new id or fails, as the policy says.
	 */
	public int importJson(DatabaseConnection connection, String database, String collection, String text,
			ExportJobHandle handle, ExportField style, IdConflictPolicy policy) {
		int id = nextRequest();
		runAsync("import", () -> {
			try {
				List<DBObject> docs = readDocuments(text);
				DBCollection coll = collectionOf(connection, database, collection);
				int n = 0;
				for (DBObject doc : docs) {
					Object docId = doc.get("_id");
					// Each document with an _id costs an extra lookup. With
					// INSERT_WITH_NEW_ID_ON_CLASH an existing _id is dropped so the insert assigns
					// a new one; with any other policy the insert runs unchanged, the server
					// rejects the duplicate, and the import stops at that document.
					if (docId != null && coll.findOne(new BasicDBObject("_id", docId)) != null) {
						if (policy == IdConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH) {
							doc.removeField("_id");
						}
					}
					coll.insert(doc);
					handle.updateProgress(++n, docs.size());
				}
				handle.finish(n);
				int count = n;
				if (panelOf(handle) != null) {
					ResultsCallbacks view = panelOf(handle);
					view.asyncExecOnUiThread(() -> view.showRefreshPrompt("Paste Documents",
							count + StringUtils2.pluralSuffix(" document", count) + " imported.", true));
				}
			} catch (Exception e) {
				if (panelOf(handle) != null) {
					ResultsCallbacks view = panelOf(handle);
					view.asyncExecOnUiThread(() -> view.showRefreshConfirm("Paste Documents", "Import failed:\n\n" + e.getMessage()));
				} else {
					handle.showError("Paste Documents", e.getMessage());
				}
			}
		});
		return id;
	}

	/** The results panel an import reports to: the handle itself, or the panel a job monitor wraps. */
	private static ResultsCallbacks panelOf(ExportJobHandle handle) {
		// A job wraps the view it was started from, so the job's parent is checked for a results
		// view.
		ExportJobHandle target = handle instanceof ExportJobManager.Job ? ((ExportJobManager.Job) handle).getParent() : handle;
		return target instanceof ResultsCallbacks ? (ResultsCallbacks) target : null;
	}

	/** The objects of a JSON text: a single object, several in a row, or an array of them. */
	static List<DBObject> readDocuments(String text) {
		String trimmed = text.trim();
		List<DBObject> docs = new ArrayList<>();
		// An array is parsed as the value of a wrapping field, since the parser reads objects.
		if (trimmed.startsWith("[")) {
			Object list = new DateParser().parse("{\"v\": " + trimmed + "}").get("v");
			for (Object o : (BasicDBList) list) {
				docs.add((DBObject) o);
			}
			return docs;
		}
		// Objects in a row become an array by putting a comma between each }{ pair; e.g. {a:1}
		// {b:2} becomes [{a:1},{b:2}].
		Object list = new DateParser().parse("{\"v\": [" + trimmed.replaceAll("\\}\\s*\\{", "},{") + "]}").get("v");
		for (Object o : (BasicDBList) list) {
			docs.add((DBObject) o);
		}
		return docs;
	}

	/** The node as shell JSON: "name": value (FIELD_WITH_FULL_PATHNAME: "a.b": value), or the value alone. */
	public String formatValue(ComparisonNode node, JsonWriterMode mode) {
		Object value = converter.extractValue(node);
		String json = converter.getFragmentFactory().createFragment(value).text;
		switch (mode) {
		case FIELD_VALUE_ONLY:
			return json;
		case FIELD_WITH_FULL_PATHNAME:
			return "\"" + node.getFieldName() + "\": " + json;
		default:
			// Array elements and other unnamed nodes give the bare value.
			return node.getName() == null || node.getName().isEmpty() ? json : "\"" + node.getName() + "\": " + json;
		}
	}

	public String formatDocument(Document2 doc, JsonWriterMode mode) {
		return converter.getFragmentFactory().createFragment(BsonConverter.toDBObject(doc)).text;
	}

	/** Writes a binary value's bytes to a file. */
	public void saveFile(ComparisonNode node, File destination, Runnable onSaved, Consumer<Exception> onError) {
		Object value = node.getValue();
		runAsync("save file", () -> {
			try {
				// Accepts a BSON Binary or a raw byte array; anything else fails the cast and
				// reaches onError.
				byte[] data = value instanceof Binary ? ((Binary) value).getData() : (byte[]) value;
				Files.write(destination.toPath(), data);
				onSaved.run();
			} catch (Exception e) {
				onError.accept(e);
			}
		});
	}

	/** Stores a file's bytes as the binary value of the node. */
	public void loadFile(DatabaseConnection connection, String database, String collection, ResultsPanelBase2 panel,
			ComparisonNode node, File source, Consumer onError) {
		runAsync("load file", () -> {
			try {
				byte[] data = Files.readAllBytes(source.toPath());
				// Keeps the subtype of an existing binary value; any other value becomes subtype
				// 0, generic binary.
				byte subtype = node.getValue() instanceof Binary ? ((Binary) node.getValue()).getType() : 0;
				Binary value = new Binary(subtype, data);
				// The server update is started from the display thread, because setFieldValue's
				// callbacks work on the panel.
				panel.asyncExecOnUiThread(() -> setFieldValue(connection, database, collection, panel, node, ValueType.BINARY, value));
			} catch (Exception e) {
				onError.accept(e);
			}
		});
	}

	/* Export: the work is done by ExportRunner. Each returns the documents exported, or -1 on an error (reported to the monitor). */

	/** Runs mongodump for the export task. */
	public int exportBson(DatabaseConnection connection, ExportSpec unit, ExportJobHandle monitor) {
		return ExportRunner.runMongodump(ExportRunner.mongodumpOf(unit), connection, unit, monitor);
	}

	/** The collection's documents matching the query (JSON, empty for all), with its projection, sort, skip and limit, to the file. */
	public int exportCollectionToFile(DatabaseConnection connection, String database, String collection, ExportJobHandle monitor,
			String path, ExportField format, ExportOutput output, String query, String projection, String sort, int skip, int limit) {
		// try-with-resources closes the cursor when the export ends or fails; cursor.count() gives
		// the monitor its total.
		try (DBCursor cursor = ExportRunner.find(connection, database, collection, query, projection, sort, skip, limit)) {
			return ExportRunner.toFile(cursor, path, output, monitor, cursor.count());
		}
	}

	/** The results of the aggregation pipeline (live), with skip and limit, to the file. */
	public int exportLiveToFile(DatabaseConnection connection, String database, String collection, ExportJobHandle monitor,
			String path, ExportField format, ExportOutput output, List pipeline, int skip, int limit) {
		// -1 as total, since an aggregation's size is not known in advance.
		return ExportRunner.toFile(ExportRunner.aggregate(connection, database, collection, pipeline, skip, limit), path, output, monitor, -1);
	}

	/** The listed documents, then the rest of the cursor (if any), to the file. */
	public int exportListToFile(List documents, ExportJobHandle monitor, ExportField format, String path, com.mongodb.Cursor cursor,
			ExportOutput output) {
		// The listed count is passed on as the total.
		return ExportRunner.toFile(ExportRunner.listAndCursor(documents, cursor), path, output, monitor, documents.size());
	}

	/** The selected documents to the file. */
	public int exportSelectionToFile(List selection, ExportJobHandle monitor, String path, ExportField format, ExportOutput output) {
		return ExportRunner.toFile(ExportRunner.toDocuments(selection).iterator(), path, output, monitor, selection.size());
	}

	/** The collection's documents matching the query, with skip and limit, into the target collection. */
	public int exportCollectionToCollection(DatabaseConnection connection, String database, String collection, ExportJobHandle monitor,
			String query, String projection, String sort, int skip, int limit, DatabaseConnection target, String targetDatabase,
			String targetCollection, boolean includeIndexes, ExportOutput output, ConnectionManager connections, boolean release) {
		try (DBCursor cursor = ExportRunner.find(connection, database, collection, query, projection, sort, skip, limit)) {
			// Same cursor handling as the file export; the output settings decide how existing
			// _ids are handled.
			return ExportRunner.copy(cursor, target, targetDatabase, targetCollection, ExportRunner.policyOf(output), monitor, cursor.count());
		}
	}

	/** The results of the aggregation pipeline, with skip and limit, into the target collection. */
	public int exportLiveToCollection(DatabaseConnection connection, String database, String collection, ExportJobHandle monitor,
			List pipeline, int skip, int limit, DatabaseConnection target, String targetDatabase, String targetCollection,
			boolean includeIndexes, ExportOutput output, ConnectionManager connections, boolean release) {
		return ExportRunner.copy(ExportRunner.aggregate(connection, database, collection, pipeline, skip, limit), target, targetDatabase,
				targetCollection, ExportRunner.policyOf(output), monitor, -1);
	}

	/** The listed documents, then the rest of the cursor, into the target collection. */
	public int exportListToCollection(ExportJobHandle monitor, List documents, com.mongodb.Cursor cursor, DatabaseConnection target,
			String targetDatabase, String targetCollection, ExportOutput output, ConnectionManager connections) {
		return ExportRunner.copy(ExportRunner.listAndCursor(documents, cursor), target, targetDatabase, targetCollection,
				ExportRunner.policyOf(output), monitor, documents.size());
	}

	/** The selected documents into the target collection. */
	public int exportSelectionToCollection(List selection, ExportJobHandle monitor, DatabaseConnection target, String targetDatabase,
			String targetCollection, ExportOutput output, ConnectionManager connections) {
		return ExportRunner.copy(ExportRunner.toDocuments(selection).iterator(), target, targetDatabase, targetCollection,
				ExportRunner.policyOf(output), monitor, selection.size());
	}

	/** The collection's documents matching the query, with skip and limit, to the clipboard. */
	public int exportCollectionToClipboard(DatabaseConnection connection, String database, String collection, ExportJobHandle monitor,
			ExportField format, ExportOutput output, String query, String projection, String sort, int skip, int limit, Shell shell) {
		try (DBCursor cursor = ExportRunner.find(connection, database, collection, query, projection, sort, skip, limit)) {
			return ExportRunner.toClipboard(cursor, output, monitor, cursor.count());
		}
	}

	/** The results of the aggregation pipeline, with skip and limit, to the clipboard. */
	public int exportLiveToClipboard(DatabaseConnection connection, String database, String collection, ExportJobHandle monitor,
			ExportField format, ExportOutput output, List pipeline, int skip, int limit, Shell shell) {
		return ExportRunner.toClipboard(ExportRunner.aggregate(connection, database, collection, pipeline, skip, limit), output, monitor, -1);
	}

	/** The listed documents, then the rest of the cursor, to the clipboard. */
	public int exportListToClipboard(ExportJobHandle monitor, List documents, com.mongodb.Cursor cursor, ExportField format,
			ExportOutput output, boolean notify, Shell shell) {
		return ExportRunner.toClipboard(ExportRunner.listAndCursor(documents, cursor), output, monitor, documents.size());
	}

	/** The selected documents to the clipboard. */
	public int exportSelectionToClipboard(ExportJobHandle monitor, List selection, ExportField format, ExportOutput output,
			boolean notify, Shell shell) {
		return ExportRunner.toClipboard(ExportRunner.toDocuments(selection).iterator(), output, monitor, selection.size());
	}

	/** The aggregation pipeline (a list of stages) as text. */
	public static String describeQuery(List pipeline) {
		return ExportRunner.describePipeline(pipeline);
	}
}
