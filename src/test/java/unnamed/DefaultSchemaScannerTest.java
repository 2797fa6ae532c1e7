/*
 * Runs DefaultSchemaScanner on collections in database schema of a MongoStub server and reads the
 * counts it leaves on the resulting tree: each node's user data maps a ValueType to how many times
 * that type was seen at that node. The scan is asynchronous, so scan turns its callback into a
 * CompletableFuture, cancels right after starting when asked, and waits up to 30 seconds. One
 * server, client and connection are shared by both tests and closed after all of them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The schema scan behind "Analyze Schema..." on the MongoDB stand-in. */
class DefaultSchemaScannerTest {

	static stubs.mongo.MongoStub stub;
	static MongoClient client;
	static DatabaseConnection conn;

	@BeforeAll
	static void start() throws Exception {
		stub = stubs.mongo.MongoStub.start(0, null, null);
		client = new MongoClient("127.0.0.1", stub.getPort());
		conn = new DatabaseConnection(null, client, null);
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		stub.close();
	}

	private static Object[] scan(String coll, int limit, boolean full, boolean cancel) throws Exception {
		CompletableFuture<Object[]> done = new CompletableFuture<>();
		DefaultSchemaScanner scanner = new DefaultSchemaScanner();
		// The callback receives the tree and whether the scan was cancelled; both go into one
		// array for the test to read.
		scanner.scanSchemaAsync(conn, "schema", coll, limit, full, (doc, cancelled) -> done.complete(new Object[] { doc, cancelled }));
		if (cancel) {
			// Cancels right after starting, before waiting on the future, while the scan is still
			// running.
			scanner.cancel();
		}
		Object[] r = done.get(30, TimeUnit.SECONDS);
		// By the time the callback has fired, isDone must already be true.
		assertTrue(scanner.isDone());
		return r;
	}

	@Test
	void countsTypesOfNestedFields() throws Exception {
		DBCollection c = client.getDB("schema").getCollection("mixed");
		c.drop();
		c.insert(new BasicDBObject("a", 1).append("b", "x").append("n", new BasicDBObject("c", 1)));
		c.insert(new BasicDBObject("a", "s").append("n", new BasicDBObject("c", 2).append("d", true)));
		c.insert(new BasicDBObject("a", 2));

		// Limit 0 with full true scans all three documents. The root counts 3 documents; a is an
		// int twice and a string once; b appears only in the first; n appears in two documents,
		// with c in both and d in one.
		Document2 schema = (Document2) scan("mixed", 0, true, false)[0];
		assertEquals(Map.of(ValueType.DOCUMENT, 3L), schema.getUserData());
		assertEquals(Map.of(ValueType.NUMBER_INT, 2L, ValueType.STRING, 1L), schema.getChild("a").getUserData());
		assertEquals(Map.of(ValueType.STRING, 1L), schema.getChild("b").getUserData());
		assertEquals(3L, (long) ((Map<?, ?>) schema.getChild("_id").getUserData()).get(ValueType.OBJECT_ID));
		EmbeddedDocument n = (EmbeddedDocument) schema.getChild("n");
		assertEquals(2L, DocumentViewer.occurrences(n));
		assertEquals(Map.of(ValueType.NUMBER_INT, 2L), n.getChild("c").getUserData());
		assertEquals(Map.of(ValueType.BOOLEAN, 1L), n.getChild("d").getUserData());

		// With limit 2 and full false, the root counts only 2 documents.
		Document2 sample = (Document2) scan("mixed", 2, false, false)[0];
		assertEquals(Map.of(ValueType.DOCUMENT, 2L), sample.getUserData());
	}

	@Test
	void cancelStopsALongScan() throws Exception {
		DBCollection c = client.getDB("schema").getCollection("big");
		c.drop();
		java.util.List<com.mongodb.DBObject> docs = new java.util.ArrayList<>();
		// 20000 documents give the cancel time to take effect before the scan could finish.
		for (int i = 0; i < 20000; i++) {
			docs.add(new BasicDBObject("i", i));
		}
		c.insert(docs);
		Object[] r = scan("big", 0, true, true);
		// The cancelled flag must be true. The tree may be null, and when it is present it counts
		// fewer than all 20000 documents.
		assertEquals(Boolean.TRUE, r[1]);
		if (r[0] != null) {
			assertTrue(DocumentViewer.occurrences(r[0]) < 20000);
		}
	}
}
