/*
 * Writes each document produced by the inherited file reader into a MongoDB collection. run()
 * connects first, dropping the target collection when the policy asks for that, and then runs the
 * reader, whose documents arrive in onDocument. Each document is converted to a DBObject and
 * upserted by _id according to the IdConflictPolicy. A failed write becomes an
 * InterruptedException that carries the error text. The client is closed afterwards only when
 * setCloseClientOnDispose(true) was called.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;
import com.mongodb.WriteConcern;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

public class DocumentImporter extends FileCsvReader {

	private String name;
	private DatabaseConnection connectionProvider;
	private String databaseName;
	private String collectionName;
	private DB database = null;
	private DBCollection collection = null;
	private MongoClient client;
	private IdConflictPolicy writeMode = IdConflictPolicy.OVERWRITE_EXISTING;
	/**
	 * False by default, so a client obtained from the connection provider is left open after the
	 * import.
	 */
	private boolean closeClientOnDispose = false;

	public void setCloseClientOnDispose(boolean value) {
		closeClientOnDispose = value;
	}
	
	public DocumentImporter(String path, DatabaseConnection connectionProvider, String database, String collection) {
		super(path, new ImportOptions());
		this.name = path;
		this.connectionProvider = connectionProvider;
		this.databaseName = database;
		this.collectionName = collection;
		this.database = null;
		this.client = null;
		init();
	}
	
	public DocumentImporter(String path, ImportOptions optsvalue, DatabaseConnection connectionProvider, String database, String collection, IdConflictPolicy drop) {
		super(path, optsvalue);
		this.name = path;
		this.connectionProvider = connectionProvider;
		this.databaseName = database;
		this.collectionName = collection;
		this.database = null;
		this.client = null;
		this.writeMode = drop;
		init(false);
	}

	@Override
	protected void onDocument(Document2 document) throws InterruptedException {
		assert collection != null;
		DBObject doc = BsonConverter.toDBObject(document);
		// The one-element array lets insertDocument hand back its error text alongside the boolean
		// result.
		String[] errorMessage = new String[] { "" }; //$NON-NLS-1$
		if (!insertDocument(document, doc, errorMessage)) {
			throw new InterruptedException(errorMessage[0]);
		}
	}

	protected boolean insertDocument(Document2 document, DBObject doc, String[] messageHolder) {
		String message = ""; //$NON-NLS-1$
		try {
			// A missing _id, or the always-new policy, gets a fresh ObjectId, so the upsert below
			// inserts a new document.
			if (writeMode == IdConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID || !doc.containsField("_id")) //$NON-NLS-1$
			{
				doc.put("_id", new ObjectId()); //$NON-NLS-1$
			}
			else 
			if (writeMode == IdConflictPolicy.OVERWRITE_EXISTING || !doc.containsField("_id")) //$NON-NLS-1$
			{
				// nothing to do
			}
			else 
			{
				// Reached only for policies other than always-new and OVERWRITE_EXISTING. The
				// latter keeps the incoming _id, so the upsert replaces the stored document with
				// that id. Here, an _id field holding null is skipped without writing and reported
				// as success.
				Object id = doc.get("_id"); //$NON-NLS-1$
				if (id == null) {
					return true;
				}
				// The id is looked up first. On a match, ABORT fails with a message, SKIP keeps
				// the stored document, and any other policy writes under a new ObjectId.
				DBObject existing = collection.findOne(id);
				if (existing != null) {
					if (writeMode == IdConflictPolicy.ABORT) {
						messageHolder[0] = String.format("The target collection already contains object with _id:\n%s", id.toString());
						return false;
					} else if (writeMode == IdConflictPolicy.SKIP) {
						return true;
					} else {
						doc.put("_id", new ObjectId()); //$NON-NLS-1$
					}
				}
			}
			// The copy is not marked partial, so the write below does not see that flag.
			if (doc.isPartialObject() && doc instanceof BasicDBObject) {
				doc = new BasicDBObject((BasicDBObject) doc);
			}
			// An upsert on _id with multi off replaces or inserts a single document. Acknowledged
			// writes make server errors surface as the exceptions handled below.
			collection.update(new BasicDBObject("_id", doc.get("_id")), doc, true /*upsert*/, false /*multi*/, WriteConcern.ACKNOWLEDGED);
		} catch (MongoSocketException e) {
			message = "Connection error to target database!\n" + e.getMessage(); //$NON-NLS-1$
		} catch (MongoException e) {
			message = "Target database error!\n" + e.getMessage(); //$NON-NLS-1$
		} catch (IllegalStateException e) {
			message = "Connection to target database was closed!"; //$NON-NLS-1$
		} catch (Exception e) {
			message = "An error occurred while writing to target database:\n" + e.getMessage(); //$NON-NLS-1$
		}
		if (!message.isEmpty()) {
			messageHolder[0] = message;
			return false;
		}
		return true;
	}

	protected boolean connect() {
		try {
			client = (MongoClient) connectionProvider.getClient();
			database = client.getDB(databaseName);
			// The drop happens before getCollection, so the handle below refers to a fresh, empty
			// collection.
			if (writeMode == IdConflictPolicy.DROP_EXISTING_COLLECTION && database.collectionExists(collectionName)) {
				database.getCollection(collectionName).drop();
			}
			collection = database.getCollection(collectionName);
			return true;
		} catch (MongoSocketException e) {
			Logger.error(e, "Connection error to target database!"); //$NON-NLS-1$
		} catch (MongoException e) {
			Logger.error(e, "Target database error!"); //$NON-NLS-1$
		} catch (IllegalStateException e) {
			Logger.error(e, "Connection to target database was closed!"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.error(e, "An error occurred while connecting to target database"); //$NON-NLS-1$
		}
		return false;
	}

	@Override
	public void run() {
		if (connect()) {
			try {
				super.run();
			} finally {
				dispose();
			}
		}
	}

	private void dispose() {
		if (client != null && closeClientOnDispose) {
			client.close();
		}
	}
}
