/*
 * Runs CollectionComparisonTask against a local stub server shared by the whole class, comparing
 * collections in database cmp that are refilled before each test. Documents pair up by _id or by
 * chosen match fields. The resulting ComparisonReport gives identical counts, differing pairs,
 * one-sided ids, ambiguous key matches and missing-key counts. Further cases cover the ignore and
 * specific-field modes, per-side filters, pairing collections across two databases by name, and
 * reading match-key values along dotted paths.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Comparing two collections of the MongoDB stand-in, and the rules the comparison rests on. */
class CollectionComparisonTaskTest {

	static stubs.mongo.MongoStub stub;
	static MongoClient client;
	DB db;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 is passed to start, and the client connects to whatever port the stub then
		// reports.
		stub = stubs.mongo.MongoStub.start(0, null, null);
		client = new MongoClient("127.0.0.1", stub.getPort());
	}

	@AfterAll
	static void stopServer() throws Exception {
		client.close();
		stub.close();
	}

	@BeforeEach
	void fill() {
		db = client.getDB("cmp");
		// Dropping removes collections that other tests add, such as s, t and c, so each test
		// starts from a and b alone.
		db.dropDatabase();
		db = client.getDB("cmp");
		// 1 equal, 2 differs, 3 source only, 4 target only
		insert("a", doc(1, 1), doc(2, 2), doc(3, 3));
		insert("b", doc(1, 1), doc(2, 20), doc(4, 4));
	}

	private static BasicDBObject doc(int id, int x) {
		// n.y repeats the id, giving a nested path whose values are equal whenever the ids are.
		return new BasicDBObject("_id", id).append("x", x).append("n", new BasicDBObject("y", id));
	}

	private void insert(String coll, BasicDBObject... docs) {
		for (BasicDBObject d : docs) {
			db.getCollection(coll).insert(d);
		}
	}

	static ComparisonSpec spec(String source, String target) {
		return new ComparisonSpec(new CollectionSpec(null, "cmp", source), new CollectionSpec(null, "cmp", target));
	}

	static ComparisonReport compare(ComparisonSpec spec) {
		// One client serves both sides; only the collection names in the spec tell them apart.
		return new CollectionComparisonTask(null).compareCollections(spec, client, client);
	}

	@Test
	void comparesOnId() {
		ComparisonReport report = compare(spec("a", "b"));
		assertEquals(1, report.getIdenticalCount());
		assertEquals(List.of(new Pair<>(2, 2)), report.getDifferingPairs());
		assertEquals(new HashSet<>(List.of(3)), report.getSourceOnlyIds());
		assertEquals(new HashSet<>(List.of(4)), report.getTargetOnlyIds());
		assertEquals(3, report.getSourceDocumentCount());
		assertEquals(3, report.getTargetDocumentCount());
		ComparisonResult result = new ComparisonResult(report);
		result.prepare();
		// prepare merges the report into one list: differing pairs first, then source-only ids as
		// (id, null), then target-only ids as (null, id).
		assertEquals(Arrays.asList(new Pair<>(2, 2), new Pair<>(3, null), new Pair<>(null, 4)), result.getDifferences());
	}

	@Test
	void keyWithSeveralMatchesIsNotCompared() {
		// Matching on k, value d has sources 10 and 11 against target 20, and value e has source
		// 12 against targets 21 and 22. Since no key value pairs one document with one, nothing is
		// compared.
		insert("s", new BasicDBObject("_id", 10).append("k", "d"), new BasicDBObject("_id", 11).append("k", "d"),
				new BasicDBObject("_id", 12).append("k", "e"), new BasicDBObject("_id", 13));
		insert("t", new BasicDBObject("_id", 20).append("k", "d"), new BasicDBObject("_id", 21).append("k", "e"),
				new BasicDBObject("_id", 22).append("k", "e"));
		ComparisonSpec spec = spec("s", "t");
		spec.setMatchOnId(false);
		spec.getMatchFields().add(new ComparisonField("k", FieldPathType.N_A));
		ComparisonReport report = compare(spec);

		assertEquals(0, report.getIdenticalCount());
		assertTrue(report.getDifferingPairs().isEmpty());
		List<DuplicateMatches> dups = new ArrayList<>(report.getMultipleMatches());
		assertEquals(2, dups.size());
		DuplicateMatches d = dups.stream().filter(m -> "d".equals(m.getFieldValue("k"))).findFirst().get();
		assertEquals(List.of(10, 11), d.getSourceIds());
		assertEquals(List.of(20), d.getTargetIds());
		// 12 has two target matches; 20 has two source matches.
		assertEquals(new Pair<>(1, 1), MultipleMatchCounter.count(report.getMultipleMatches()));
		// Document 13, which has no k, is the one source document counted as missing its match
		// fields.
		assertEquals(1, report.getSourceMissingMatchFieldsCount());
	}

	@Test
	void ignoredAndSpecificFields() {
		ComparisonSpec spec = spec("a", "b");
		spec.setMode(FieldMode.IGNORE_FIELDS);
		spec.getIgnoredFields().add(new ComparisonField("x", FieldPathType.ABSOLUTE_PATH));
		// With x ignored, _id 2 matches as well, so both shared ids count as identical.
		assertEquals(2, compare(spec).getIdenticalCount());

		spec.setMode(FieldMode.SPECIFIC_FIELDS);
		spec.getCompareFields().add(new ComparisonField("n.y", FieldPathType.ABSOLUTE_PATH));
		// The same spec is changed between runs. Comparing only n.y keeps both shared ids
		// identical, and adding x brings the count back to 1.
		assertEquals(2, compare(spec).getIdenticalCount());
		spec.getCompareFields().add(new ComparisonField("x", FieldPathType.ABSOLUTE_PATH));
		assertEquals(1, compare(spec).getIdenticalCount());
	}

	@Test
	void filterLimitsBothSides() {
		ComparisonSpec spec = spec("a", "b");
		// Both filters keep only _id 1 and 2, so 3 and 4 never enter the comparison and neither
		// side has unmatched ids.
		spec.getSource().setFilter("{\"_id\": {\"$lt\": 3}}");
		spec.getTarget().setFilter("{\"_id\": {\"$lt\": 3}}");
		ComparisonReport report = compare(spec);
		assertEquals(1, report.getIdenticalCount());
		assertEquals(1, report.getDifferingPairs().size());
		assertTrue(report.getSourceOnlyIds().isEmpty());
		assertTrue(report.getTargetOnlyIds().isEmpty());
	}

	@Test
	void databasesArePairedByCollectionName() {
		// cmp now holds a, b and c, while cmp_other holds a and d. Only a exists in both, which
		// gives a single pair.
		insert("c", doc(1, 1));
		DB other = client.getDB("cmp_other");
		other.dropDatabase();
		other.getCollection("a").insert(doc(1, 1));
		other.getCollection("d").insert(doc(1, 1));
		ConnectionInfo info = new ConnectionInfo();
		info.setName("local");
		DatabaseConnection conn = new DatabaseConnection(info, client, null);
		CollectionEntry entry = CompareTargetDialog.createEntry(conn, "cmp", null, conn, "cmp_other", null);
		assertEquals(1, entry.getSpecs().size());
		assertEquals("a", entry.getSpecs().get(0).getTarget().getCollectionName());
		assertEquals("cmp_other", entry.getSpecs().get(0).getTarget().getDatabaseName());
	}

	@Test
	void matchKeysFollowDottedPaths() {
		FieldFilter keys = new FieldFilter();
		keys.add(new ComparisonField("n.y", FieldPathType.N_A));
		// Values are keyed by the dotted path as given, here n.y mapped to 7. A document lacking a
		// key field gives null rather than an empty map.
		Map<String, Object> values = CollectionComparisonTask.extractKeyValues(doc(7, 1), keys);
		assertEquals(Map.of("n.y", 7), values);
		assertNull(CollectionComparisonTask.extractKeyValues(new BasicDBObject("_id", 1), keys));
	}
}
