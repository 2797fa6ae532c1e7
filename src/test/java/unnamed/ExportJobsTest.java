/*
 * Starts one MongoStub server with a people collection of two documents and runs the export paths
 * on it. ExportRunner.find feeds ExportRunner.toFile with JSON, CSV or SQL options;
 * CollectionExporter writes a projected, sorted query; ExportRunner.copy writes into another
 * database. Each test checks the returned document count and the written text. The server is held
 * as AutoCloseable and its port is read by reflection, and files go to a JUnit temporary directory
 * shared by the class.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

/** The export jobs' work on a collection of the stand-in server: JSON, CSV, SQL, another collection. */
class ExportJobsTest {
	static AutoCloseable server;
	static MongoClient client;
	static DatabaseConnection connection;
	@TempDir
	static Path tmp;

	@BeforeAll
	static void start() throws Exception {
		server = stubs.mongo.MongoStub.start(0, null, null);
		// getPort is reached by reflection because the field's type is AutoCloseable.
		int port = (int) server.getClass().getMethod("getPort").invoke(server);
		client = new MongoClient("127.0.0.1", port);
		connection = new DatabaseConnection(null, client, null);
		DBCollection people = client.getDB("shop").getCollection("people");
		// The name holds a comma and double quotes to exercise CSV and SQL quoting; born is
		// Date(0) and tags is an empty list.
		people.insert(new BasicDBObject("_id", 1).append("name", "Ann, \"the\" first").append("address", new BasicDBObject("city", "Oslo"))
				.append("born", new Date(0)).append("tags", new BasicDBList()));
		people.insert(new BasicDBObject("_id", 2).append("name", "Bob").append("age", 42));
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		server.close();
	}

	/**
	 * Exports every match of query from shop.people with no ExportJobHandle and returns the count
	 * toFile reports.
	 */
	static int export(String query, Path file, ExportOutput output) {
		return ExportRunner.toFile(ExportRunner.find(connection, "shop", "people", query, 0, 0), file.toString(), output, null, 2);
	}

	@Test
	void jsonAsAnArrayInShellStyle() throws Exception {
		JsonExportOptions options = new JsonExportOptions(ExportField.JSON_MONGO_SHELL);
		options.arrayWrapped = true;
		// The out directory doesn't exist yet, so the export must create it for this file.
		Path file = tmp.resolve("out/people.json");
		assertEquals(2, export("", file, options));
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("[") && text.contains("ISODate(\"1970-01-01T00:00:00.000Z\")"), text);
		// Wrapping the output in an object lets BasicDBObject.parse read the shell-style array
		// back.
		List<?> back = (List<?>) BasicDBObject.parse("{\"a\": " + text + "}").get("a");
		assertEquals("Bob", ((BasicDBObject) back.get(1)).get("name"));
	}

	@Test
	void csvOfTheChosenFieldsOfTheQuery() throws Exception {
		CsvExportOptions options = new CsvExportOptions();
		options.setFields(Arrays.asList("_id", "name", "address.city"));
		Path file = tmp.resolve("people.csv");
		// Only Ann matches. Because of the comma her name is wrapped in quotes and its inner
		// quotes are doubled, giving "Ann, ""the"" first".
		assertEquals(1, export("{\"address.city\": \"Oslo\"}", file, options));
		assertEquals(Arrays.asList("_id,name,address.city", "1,\"Ann, \"\"the\"\" first\",Oslo"), Files.readAllLines(file));
	}

	@Test
	void sqlScriptWithTheMappedColumns() throws Exception {
		ExportSettings settings = new ExportSettings();
		settings.tableName = "people";
		settings.dialect = DatabaseVersion.POSTGRE;
		settings.setFields(Arrays.asList("_id", "name", "age", "born"), null);
		// Mappings follow the setFields order: _id becomes INT32, while age and born become TEXT,
		// so 42 is written quoted and Date(0) as ISO text.
		settings.getMappings().get(0).type = ColumnType.INT32;
		settings.getMappings().get(2).type = ColumnType.TEXT;
		settings.getMappings().get(3).type = ColumnType.TEXT;
		Path file = tmp.resolve("people.sql");
		assertEquals(2, export("", file, settings));
		String sql = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		assertTrue(sql.startsWith("SET NAMES 'utf8';\n\nDROP TABLE IF EXISTS \"people\";\nCREATE TABLE \"people\" ("), sql);
		assertTrue(sql.contains("PRIMARY KEY (\"_id\")"), sql);
		assertTrue(sql.contains("        (1, 'Ann, \"the\" first', NULL, '1970-01-01T00:00:00Z');"), sql);
		// Missing fields are written as NULL: Ann has no age and Bob has no born.
		assertTrue(sql.contains("        (2, 'Bob', '42', NULL);"), sql);
	}

	@Test
	void theCurrentQueryKeepsItsProjectionAndSort() throws Exception {
		JsonExportOptions options = new JsonExportOptions(ExportField.JSON_MONGO_SHELL);
		Path file = tmp.resolve("query.json");
		// Empty filter, a projection keeping only name, and a descending sort on _id, so Bob comes
		// before Ann and neither city nor age appears.
		assertEquals(2, new CollectionExporter().exportCollectionToFile(connection, "shop", "people", null, file.toString(),
				ExportField.JSON_MONGO_SHELL, options, "{}", "{\"name\": 1}", "{\"_id\": -1}", 0, 0));
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		assertTrue(text.indexOf("Bob") < text.indexOf("Ann") && !text.contains("Oslo") && !text.contains("42"), text);
	}

	@Test
	void aCheckedFieldOfPlainAndNestedValuesKeepsItsColumn() throws Exception {
		DBCollection mixed = client.getDB("shop").getCollection("mixed");
		mixed.insert(new BasicDBObject("_id", 1).append("v", "two"));
		mixed.insert(new BasicDBObject("_id", 2).append("v", new BasicDBObject("sub", 1)).append("n", new BasicDBObject("m", 5)));
		mixed.insert(new BasicDBObject("_id", 3).append("v", Arrays.asList(7, 8)));
		// The scan runs in the background while the display and page are built; get waits up to 30
		// seconds for it.
		CompletableFuture<Document2> scanned = new CompletableFuture<>();
		new DefaultSchemaScanner().scanSchemaAsync(connection, "shop", "mixed", 0, true, (doc, cancelled) -> scanned.complete(doc));
		Display display = new Display();
		// startScan is overridden with an empty method, so the page starts no scan of its own and
		// shows only the schema given to setSchema.
		SchemaPage page = new SchemaPage() {
			public void startScan() {
			}
		};
		page.createControl(new Shell(display));
		page.setSchema(scanned.get(30, TimeUnit.SECONDS));
		CsvExportOptions options = new CsvExportOptions();
		// The page's default selection: v gives a column for itself and one for each nested path
		// seen (v.sub, v.0, v.1), plus n.m.
		options.setFields(page.getSelectedFields());
		display.dispose();
		Path file = tmp.resolve("mixed.csv");
		assertEquals(3, ExportRunner.toFile(ExportRunner.find(connection, "shop", "mixed", "", 0, 0), file.toString(), options, null, 2));
		// Row 2 writes v as JSON text and also its sub value; row 3 writes the array as JSON and
		// its elements under v.0 and v.1; absent paths are empty cells.
		assertEquals(Arrays.asList("_id,v,v.sub,v.0,v.1,n.m", "1,two,,,,", "2,\"{\"\"sub\"\": 1}\",1,,,5", "3,\"[7, 8]\",,7,8,"),
				Files.readAllLines(file));
	}

	@Test
	void toAnotherCollectionSkippingExistingIds() {
		DBCollection target = client.getDB("copy").getCollection("people");
		target.insert(new BasicDBObject("_id", 2).append("name", "kept"));
		// SKIP leaves the existing _id 2 as it is, so only _id 1 is written and the count is 1.
		int written = ExportRunner.copy(ExportRunner.find(connection, "shop", "people", "", 0, 0), connection, "copy", "people",
				IdConflictPolicy.SKIP, null, 2);
		assertEquals(1, written);
		assertEquals("kept", target.findOne(new BasicDBObject("_id", 2)).get("name"));
		assertEquals("Oslo", ((BasicDBObject) target.findOne(new BasicDBObject("_id", 1)).get("address")).get("city"));
	}

	@Test
	void anUnwritableTargetIsReported() throws Exception {
		Path blocker = tmp.resolve("blocker");
		// A plain file sits where the target path needs a directory, so the file can't be created:
		// toFile returns -1 and showError receives a message naming that path.
		Files.write(blocker, new byte[0]);
		List<String> errors = new ArrayList<>();
		ExportJobHandle monitor = new ExportJobHandle() {
			public void updateProgress(long done, long total) {
			}

			public void setRequestId(int requestId) {
			}

			public void showError(String title, String message) {
				errors.add(message);
			}
		};
		int result = ExportRunner.toFile(ExportRunner.find(connection, "shop", "people", "", 0, 0), blocker.resolve("x.json").toString(),
				new JsonExportOptions(ExportField.JSON_MONGOEXPORT), monitor, 2);
		assertEquals(-1, result);
		assertTrue(errors.get(0).contains(blocker.toString()), errors.toString());
	}

	@Test
	void csvCellsOfOtherTypes() {
		ObjectId id = new ObjectId();
		// ObjectId is written as hex, dates as UTC ISO text, documents as JSON with spaces after
		// colons and commas, and null as an empty cell. valueAt treats a numeric segment as an
		// array index, so a.1.x reads x of the second element.
		assertEquals(id.toHexString(), ExportRunner.csvText(id));
		assertEquals("1970-01-01T00:00:00Z", ExportRunner.csvText(new Date(0)));
		assertEquals("{\"a\": [1, 2]}", ExportRunner.csvText(BasicDBObject.parse("{a: [1, 2]}")));
		assertEquals("", ExportRunner.csvText(null));
		assertEquals("b", ExportRunner.valueAt(BasicDBObject.parse("{a: [{x: 'a'}, {x: 'b'}]}"), "a.1.x"));
	}
}
