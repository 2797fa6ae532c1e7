/*
 * Starts one MongoStub server and a connection whose ConnectionInfo points at it, then runs each
 * import worker synchronously with run(). The workers are FileJsonImporter,
 * CancellableDocumentImporter for CSV, CollectionDocumentImporter between databases, and
 * mongorestore through ImportRunner. Outcome records the listener callbacks so each test can check
 * the count and error once run returns. For mongodump and mongorestore, script writes shell
 * wrappers that set STUB_CLASSPATH and exec the scripts under stubs, and dump feeds their output
 * lines to MongoDump.parseOutputLine.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

/** The import jobs' workers on the stand-in server: JSON and CSV files, mongorestore, another collection. */
class ImportJobsTest {
	static AutoCloseable server;
	static int port;
	static MongoClient client;
	static DatabaseConnection connection;
	@TempDir
	static Path tmp;

	@BeforeAll
	static void start() throws Exception {
		server = stubs.mongo.MongoStub.start(0, null, null);
		port = (int) server.getClass().getMethod("getPort").invoke(server);
		client = new MongoClient("127.0.0.1", port);
		ConnectionInfo info = new ConnectionInfo();
		// mongodump and mongorestore get the server address from this ConnectionInfo, through
		// getConnectionInfo.
		info.setServer(new ConnectOptions("127.0.0.1", port));
		connection = new DatabaseConnection(info, client, null);
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		server.close();
	}

	/** A wrapper that runs the repository's stand-in script on this test's classpath. */
	static String script(String name) throws Exception {
		Path wrapper = tmp.resolve(name);
		// Starts from java.class.path and, when the loader is a URLClassLoader, appends its URLs
		// too, so classes loaded outside that property are found.
		StringBuilder classpath = new StringBuilder(System.getProperty("java.class.path"));
		if (ImportJobsTest.class.getClassLoader() instanceof java.net.URLClassLoader) {
			for (java.net.URL url : ((java.net.URLClassLoader) ImportJobsTest.class.getClassLoader()).getURLs()) {
				classpath.append(java.io.File.pathSeparator).append(Paths.get(url.toURI()));
			}
		}
		// The script path is made absolute so the wrapper works from any directory, and "$@"
		// passes the tool's arguments through unchanged.
		Files.write(wrapper, Arrays.asList("#!/bin/sh", "STUB_CLASSPATH='" + classpath + "' exec '"
				+ Paths.get("stubs", name).toAbsolutePath() + "' \"$@\""), StandardCharsets.UTF_8);
		// Marked executable so it can be launched as a program.
		wrapper.toFile().setExecutable(true);
		return wrapper.toString();
	}

	static int dump(MongoDump tool, List<CommandArgument> args, List<String> counts, List<String> errors) {
		// Each output line goes to parseOutputLine; only collection counts and failures are
		// recorded. Returns the value waitFor gives, which these tests expect to be 0.
		return tool.execute(connection.getConnectionInfo(), args).waitFor(line -> MongoDump.parseOutputLine(line, new DumpOutputListener() {
			public void onProgress(String db, String c, long done, long total) {
			}

			public void fail(String error) {
				errors.add(error);
			}

			public void onDatabase(String db) {
			}

			public void onCollectionCount(String db, String c, long n) {
				counts.add(db + "." + c + "=" + n);
			}

			public void onCollectionMessage(String db, String c, String m, long n) {
			}

			public void onMessage(String db, String c, String m) {
			}

			public void onOtherLine(String line) {
			}
		}));
	}

	/** Collects how an import ended. */
	static class Outcome implements ImportListener {
		/**
		 * Stays -1 until a callback sets it, so a run that reports nothing fails the count checks.
		 */
		int count = -1;
		String error;

		public void onImportFinished(ImportStatus status) {
			count = status.getCount();
		}

		public void onImportFailed(ImportStatus status, String message, boolean cancelled) {
			count = status.getCount();
			error = message;
		}

		public void onImportCancelled(ImportStatus status) {
			// A cancel leaves count as it was.
			error = "cancelled";
		}
	}

	static Path write(String name, String... lines) throws Exception {
		Path file = tmp.resolve(name);
		Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	@Test
	void jsonFileInShellAndExportStyle() throws Exception {
		ObjectId id = new ObjectId();
		// The first line uses shell syntax (ObjectId and ISODate). The second uses export-style
		// $oid and a string holding braces and an escaped quote, so the reader must not split
		// documents on braces inside strings.
		Path file = write("a.json", "[{\"_id\": ObjectId(\"" + id.toHexString() + "\"), \"at\": ISODate(\"2020-01-02T03:04:05Z\")},",
				"{\"_id\": {\"$oid\": \"" + new ObjectId().toHexString() + "\"}, \"s\": \"a } \\\" {\"}]");
		Outcome outcome = new Outcome();
		new FileJsonImporter(file, IdConflictPolicy.OVERWRITE_EXISTING, connection, "in", "json", outcome).run();
		assertNull(outcome.error);
		assertEquals(2, outcome.count);
		DBObject first = client.getDB("in").getCollection("json").findOne(new BasicDBObject("_id", id));
		assertEquals(new Date(1577934245000L), first.get("at"));
	}

	@Test
	void aFileThatIsNotJsonIsReportedWithItsLine() throws Exception {
		Path file = write("bad.json", "{\"a\": 1}", "", "{\"b\": nonsense}");
		Outcome outcome = new Outcome();
		new FileJsonImporter(file, IdConflictPolicy.OVERWRITE_EXISTING, connection, "in", "bad", outcome).run();
		assertTrue(outcome.error.startsWith("line 3:"), outcome.error);
		assertEquals(1, outcome.count);
	}

	@Test
	void csvFileWithTypedColumns() throws Exception {
		Path file = write("p.csv", "name,age", "Ann,41", "\"Bob, Jr.\",7");
		ImportOptions options = new ImportOptions();
		// One type per column, in order: age is parsed as an int, so Bob's 7 is stored as a
		// number.
		options.columnTypes = new ValueType[] { ValueType.STRING, ValueType.NUMBER_INT };
		CancellableDocumentImporter importer = new CancellableDocumentImporter(file.toString(), options, connection, "in", "csv",
				IdConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID);
		Outcome outcome = new Outcome();
		importer.setListener(outcome);
		importer.run();
		assertNull(outcome.error);
		assertEquals(2, outcome.count);
		assertEquals(7, client.getDB("in").getCollection("csv").findOne(new BasicDBObject("name", "Bob, Jr.")).get("age"));
	}

	@Test
	void fromAnotherCollection() {
		DBCollection source = client.getDB("src").getCollection("items");
		source.insert(new BasicDBObject("_id", 1).append("v", "new"), new BasicDBObject("_id", 2).append("v", "new"));
		client.getDB("in").getCollection("items").insert(new BasicDBObject("_id", 1).append("v", "old"));
		Outcome outcome = new Outcome();
		// in.items already holds _id 1. With INSERT_WITH_NEW_ID_ON_CLASH the clashing source
		// document goes in under a new id, so both are counted, the target holds three, and the
		// old document is kept.
		new CollectionDocumentImporter(connection, "in", "items", connection, "src", "items", "", IdConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH,
				outcome, null).run();
		assertEquals(2, outcome.count);
		assertEquals(3, client.getDB("in").getCollection("items").count());
		assertEquals("old", client.getDB("in").getCollection("items").findOne(new BasicDBObject("_id", 1)).get("v"));
	}

	@Test
	void mongorestoreOfAFolderAndOfAnArchive() throws Exception {
		client.getDB("dumped").getCollection("c").insert(new BasicDBObject("_id", 1), new BasicDBObject("_id", 2));
		MongoDump dump = MongoDump.fromPath(script("mongodump"));
		Path folder = tmp.resolve("dump");
		Path archive = tmp.resolve("all.archive");
		List<String> errors = new ArrayList<>();
		// Dumps database dumped twice, once to a folder and once to an archive file, and then
		// drops it so the restores have data to put back.
		assertEquals(0, dump(dump, Arrays.asList(new CommandArgument("--db", "dumped"), new CommandArgument("--out", folder.toString())), new ArrayList<>(), errors), errors.toString());
		assertEquals(0, dump(dump, Arrays.asList(new CommandArgument("--db", "dumped"), new CommandArgument("--archive", archive.toString())), new ArrayList<>(), errors), errors.toString());
		client.getDB("dumped").dropDatabase();

		// DumpParser reads the folder layout into entries naming the database and collection.
		List<DumpEntry> entries = DumpParser.parse(folder.toString());
		assertEquals("dumped.c", entries.get(0).getDatabaseName() + "." + entries.get(0).getCollectionName());
		MongoRestore restore = MongoRestore.fromPath(script("mongorestore"));
		// count accumulates across restores: 2 after the folder, then 4 after the archive.
		long[] count = { 0 };
		WorkUnit unit = new WorkUnit(restore, new ArrayList<>(Arrays.asList(new CommandArgument("--drop"))), FileBsonSource.forPath(folder));
		// A null result means the restore succeeded.
		assertNull(ImportRunner.restore(restore, connection, unit, null, count));
		assertEquals(2, count[0]);

		WorkUnit fromArchive = new WorkUnit(restore, new ArrayList<>(Arrays.asList(new CommandArgument("--drop"),
				new CommandArgument("--archive", archive.toString()))), FileBsonSource.forPath(archive));
		assertNull(ImportRunner.restore(restore, connection, fromArchive, null, count));
		assertEquals(4, count[0]);
		assertEquals(2, client.getDB("dumped").getCollection("c").count());

		// A missing archive makes restore return error text beginning with "mongorestore failed".
		WorkUnit missing = new WorkUnit(restore, new ArrayList<>(Arrays.asList(new CommandArgument("--archive", "/nonexistent.archive"))),
				FileBsonSource.forPath(Paths.get("/nonexistent.archive")));
		assertTrue(ImportRunner.restore(restore, connection, missing, null, count).startsWith("mongorestore failed"));
	}
}
