/*
 * Starts one MongoStub for the whole class and seeds shop.items, then runs MongoDump and
 * MongoRestore through Tool.execute on shell scripts from the stubs folder. script writes a
 * wrapper that passes this JVM's classpath to the real script in STUB_CLASSPATH. run feeds every
 * output line to MongoDump.parseOutputLine and records counts and failures through a listener, so
 * each test checks the exit code, the parsed counts and the data left on the server. The server,
 * port, client and temp directory are static and shared by both tests, so the dump folder and
 * restored database stay until the class ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

/** mongodump and mongorestore runs through the tool layer, on the stand-in scripts. */
class MongodumpToolTest {
	/**
	 * Held as AutoCloseable, so getPort is reached by reflection in start.
	 */
	static AutoCloseable server;
	static int port;
	static MongoClient client;
	@TempDir
	static Path tmp;

	@BeforeAll
	static void start() throws Exception {
		server = stubs.mongo.MongoStub.start(0, null, null);
		// The reflective call returns a boxed value; the cast assumes getPort returns an int.
		port = (int) server.getClass().getMethod("getPort").invoke(server);
		client = new MongoClient("127.0.0.1", port);
		DBCollection items = client.getDB("shop").getCollection("items");
		// Ids 0 to 3 give the four documents that the dump count must report.
		for (int i = 0; i < 4; i++) {
			items.insert(new BasicDBObject("_id", i).append("name", "item" + i));
		}
	}

	@AfterAll
	static void stop() throws Exception {
		client.close();
		server.close();
	}

	/** A wrapper that runs the repository's script on this test's classpath. */
	static String script(String name) throws Exception {
		// The wrapper carries the script's name, but it lives in the temp directory; the real
		// script is resolved from the working directory, so tests must run from the project root.
		Path wrapper = tmp.resolve(name);
		// A launcher may load the test classes with a class loader of its own, beside java.class.path.
		StringBuilder classpath = new StringBuilder(System.getProperty("java.class.path"));
		// Only when the test class loader is a URLClassLoader are its URLs added as file paths;
		// otherwise java.class.path alone is passed.
		if (MongodumpToolTest.class.getClassLoader() instanceof java.net.URLClassLoader) {
			for (java.net.URL url : ((java.net.URLClassLoader) MongodumpToolTest.class.getClassLoader()).getURLs()) {
				classpath.append(java.io.File.pathSeparator).append(Paths.get(url.toURI()));
			}
		}
		// exec replaces the wrapper shell, so the script's exit code reaches the tool, and "$@"
		// forwards the arguments unchanged.
		Files.write(wrapper, Arrays.asList("#!/bin/sh",
				"STUB_CLASSPATH='" + classpath + "' exec '"
						+ Paths.get("stubs", name).toAbsolutePath() + "' \"$@\""), StandardCharsets.UTF_8);
		wrapper.toFile().setExecutable(true);
		return wrapper.toString();
	}

	static ConnectionInfo connection() {
		ConnectionInfo info = new ConnectionInfo();
		info.setServer(new ConnectOptions("127.0.0.1", port));
		return info;
	}

	/**
	 * Returns the exit code from waitFor. A count line becomes "db.collection=n", and a message
	 * line gets its message in front; restoring four documents into copy gives "finished restoring
	 * copy.items=4".
	 */
	static int run(Tool tool, List<CommandArgument> args, List<String> counts, List<String> errors) {
		return tool.execute(connection(), args).waitFor(line -> MongoDump.parseOutputLine(line, new DumpOutputListener() {
			public void onProgress(String db, String c, long done, long total) { }
			public void fail(String error) { errors.add(error); }
			public void onDatabase(String db) { }
			public void onCollectionCount(String db, String c, long n) { counts.add(db + "." + c + "=" + n); }
			public void onCollectionMessage(String db, String c, String m, long n) { counts.add(m + " " + db + "." + c + "=" + n); }
			public void onMessage(String db, String c, String m) { }
			public void onOtherLine(String line) { }
		}));
	}

	@Test
	void dumpsAFolderAndRestoresIt() throws Exception {
		MongoDump dump = MongoDump.fromPath(script("mongodump"));
		// The script reports major version 3, and the option checks show that supportsOption reads
		// what the script offers.
		assertEquals(3, dump.version.first);
		assertTrue(dump.supportsOption("--archive") && dump.supportsOption("--query"));
		Path out = tmp.resolve("dump");
		List<String> counts = new ArrayList<>();
		List<String> errors = new ArrayList<>();
		// Dumping one database into a folder must report exactly one collection count and leave
		// the .bson and .metadata.json files under shop.
		assertEquals(0, run(dump, Arrays.asList(new CommandArgument("--db", "shop"), new CommandArgument("--out", out.toString())), counts, errors));
		assertEquals(Arrays.asList("shop.items=4"), counts);
		assertTrue(Files.exists(out.resolve("shop/items.bson")) && Files.exists(out.resolve("shop/items.metadata.json")));

		MongoRestore restore = MongoRestore.fromPath(script("mongorestore"));
		counts.clear();
		// A CommandArgument with only a value is passed on its own, here the dumped shop folder,
		// and --db copy restores it under a new name.
		assertEquals(0, run(restore, Arrays.asList(new CommandArgument("--db", "copy"), new CommandArgument(out.resolve("shop").toString())), counts, errors));
		assertEquals(Arrays.asList("finished restoring copy.items=4"), counts);
		assertEquals(4, client.getDB("copy").getCollection("items").count());
	}

	@Test
	void aFailingRunReportsItsError() throws Exception {
		MongoRestore restore = MongoRestore.fromPath(script("mongorestore"));
		List<String> errors = new ArrayList<>();
		// Points --archive at a file that was never written; the run must fail, with exactly one
		// fail call naming that file.
		int exit = run(restore, Arrays.asList(new CommandArgument("--archive", tmp.resolve("missing.archive").toString())), new ArrayList<>(), errors);
		assertNotEquals(0, exit);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("missing.archive"), errors.get(0));
	}
}
