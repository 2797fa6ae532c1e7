/*
 * Shares one MongoStub, driver client and Display across tests. Each test drops and refills a
 * database, compares two of its collections with CollectionComparisonTask, shows the result in a
 * ResultsView and calls synchronize, then checks the stored documents. The same client serves as
 * both source and target, so both collections live on one server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Synchronizing two compared collections from the Differences view. */
class ResultsViewSyncTest {

	static stubs.mongo.MongoStub stub;
	static MongoClient client;
	static Display display;

	@BeforeAll
	static void start() throws Exception {
		stub = stubs.mongo.MongoStub.start(0, null, null);
		client = new MongoClient("127.0.0.1", stub.getPort());
		display = Display.getDefault();
	}

	@AfterAll
	static void stop() throws Exception {
		display.dispose();
		client.close();
		stub.close();
	}

	/**
	 * prepare runs before the differences are read and handed to the view. Both endpoints share
	 * one DatabaseConnection built around the shared client, and showDocuments(0, 50) fills the
	 * first page.
	 */
	private ResultsView view(Shell shell, ComparisonSpec spec) {
		ComparisonResult result = new ComparisonResult(new CollectionComparisonTask(null).compareCollections(spec, client, client));
		result.prepare();
		DatabaseConnection conn = new DatabaseConnection(null, client, null);
		ResultsView view = new ResultsView(shell, true);
		view.setSourceConnection(conn);
		view.setTargetConnection(conn);
		view.setCollectionSpecs(spec.getSource(), spec.getTarget());
		view.setDifferences(result.getDifferences());
		view.showDocuments(0, 50);
		return view;
	}

	@Test
	void syncToTargetLeavesBothEqual() {
		DB db = client.getDB("cmp");
		// Dropping, then fetching the database again, clears data left by an earlier run on the
		// shared server.
		db.dropDatabase();
		db = client.getDB("cmp");
		// Against b, _id 1 is equal, _id 2 differs (x 2 against 20), _id 3 exists only in a and
		// _id 4 only in b, giving the three differences checked below.
		db.getCollection("a").insert(new BasicDBObject("_id", 1).append("x", 1));
		db.getCollection("a").insert(new BasicDBObject("_id", 2).append("x", 2));
		db.getCollection("a").insert(new BasicDBObject("_id", 3).append("x", 3));
		db.getCollection("b").insert(new BasicDBObject("_id", 1).append("x", 1));
		db.getCollection("b").insert(new BasicDBObject("_id", 2).append("x", 20));
		db.getCollection("b").insert(new BasicDBObject("_id", 4).append("x", 4));
		ComparisonSpec spec = CollectionComparisonTaskTest.spec("a", "b");
		Shell shell = new Shell(display);
		try {
			ResultsView view = view(shell, spec);
			assertEquals(3, view.getDifferences().size());
			// With all four flags set, synchronize returns {2, 1} and leaves no differences in the
			// view.
			assertArrayEquals(new int[] { 2, 1 }, view.synchronize(EndpointRole.SOURCE, true, true, true, true));
			assertTrue(view.getDifferences().isEmpty());
		} finally {
			shell.dispose();
		}
		// Comparing again from scratch shows the stored data changed: b now matches a's three
		// documents, and _id 4 is gone.
		ComparisonReport again = new CollectionComparisonTask(null).compareCollections(spec, client, client);
		assertEquals(3, again.getIdenticalCount());
		assertTrue(again.getDifferingPairs().isEmpty() && again.getSourceOnlyIds().isEmpty()
				&& again.getTargetOnlyIds().isEmpty());
	}

	@Test
	void copyWithoutRetainingIdReplacesTheMatchedDocument() {
		DB db = client.getDB("cmp2");
		db.dropDatabase();
		db = client.getDB("cmp2");
		db.getCollection("a").insert(new BasicDBObject("_id", 1).append("k", "p").append("x", 1));
		db.getCollection("b").insert(new BasicDBObject("_id", 9).append("k", "p").append("x", 2));
		// Matching on field k instead of _id pairs a's _id 1 with b's _id 9, because both have k
		// "p".
		ComparisonSpec spec = new ComparisonSpec(new CollectionSpec(null, "cmp2", "a"), new CollectionSpec(null, "cmp2", "b"));
		spec.setMatchOnId(false);
		spec.getMatchFields().add(new ComparisonField("k", FieldPathType.N_A));
		Shell shell = new Shell(display);
		try {
			ResultsView view = view(shell, spec);
			view.synchronize(EndpointRole.SOURCE, true, false, false, false);
		} finally {
			shell.dispose();
		}
		// b still holds one document, now with a's _id 1, so the matched document was replaced and
		// no second one was added.
		assertEquals(1, db.getCollection("b").count());
		assertEquals(1, db.getCollection("b").findOne().get("_id"));
	}
}
