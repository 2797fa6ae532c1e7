/*
 * Starts the stubs/mongo script through ShellSession against a MongoStub; each test is skipped
 * when no mongosh is found. connect builds a DatabaseConnection holding only a ConnectionInfo,
 * with no driver client, and hands ShellSession a callback that completes a future with the
 * connection status, plus an exit callback. run submits one ShellCommand and waits until the
 * result whose request is marked last arrives, so a script yields one result per statement. Every
 * test waits for the connected status before running anything and destroys the session in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

/** Runs scripts in the mongo shell (stubs/mongo, which starts npm's mongosh) on the MongoDB stand-in. */
class ShellSessionTest {

	/**
	 * Resolved from the working directory, so the tests must run from the project root.
	 */
	private static final String SHELL = new File("stubs/mongo").getAbsolutePath();

	/**
	 * Either a local install under target or a MONGOSH environment variable counts as installed.
	 */
	private static boolean shellInstalled() {
		return new File("target/mongosh/node_modules/.bin/mongosh").canExecute() || System.getenv("MONGOSH") != null;
	}

	private static List<ShellResult> run(ShellSession session, String script) throws Exception {
		// The list is thread-safe because results arrive through a callback that may run off the
		// test thread.
		List<ShellResult> results = new CopyOnWriteArrayList<>();
		CompletableFuture<Void> done = new CompletableFuture<>();
		session.execute(new ShellCommand(script, false, result -> {
			results.add(result);
			if (result.getRequest().isLast()) {
				done.complete(null);
			}
			return null;
		}));
		// The 60-second limit makes a stuck shell fail the test instead of hanging it.
		done.get(60, TimeUnit.SECONDS);
		return results;
	}

	private static ShellSession connect(MongoStub stub, CompletableFuture<ExecutionStatus> connected) {
		return connect(stub, connected, () -> { });
	}

	private static ShellSession connect(MongoStub stub, CompletableFuture<ExecutionStatus> connected, Runnable onExit) {
		ConnectionInfo info = new ConnectionInfo();
		info.setServer(new ConnectOptions("127.0.0.1", stub.getPort()));
		DatabaseConnection connection = new DatabaseConnection(info, null, null);
		// The session starts in database shop; its callbacks report the connection status and the
		// shell's exit.
		return new ShellSession(connection, "shop", connected::complete, onExit, SHELL, null);
	}

	@Test
	void runsAStatementAndGivesTheServersDocuments() throws Exception {
		Assumptions.assumeTrue(shellInstalled(), "mongosh is not installed");
		try (MongoStub stub = MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			client.getDB("shop").getCollection("orders").insert(new BasicDBObject("_id", 1).append("item", "pen"),
					new BasicDBObject("_id", 2).append("item", "ink"));
			CompletableFuture<ExecutionStatus> connected = new CompletableFuture<>();
			ShellSession session = connect(stub, connected);
			try {
				// Statements are sent only after the shell reports that it connected.
				ExecutionStatus status = connected.get(60, TimeUnit.SECONDS);
				assertFalse(status.isError(), status.getText());
				assertEquals("shop", status.getConnectionInfo().getDatabase());

				List<ShellResult> results = run(session, "db.orders.find({item: 'ink'})");
				DocumentsResult documents = assertInstanceOf(DocumentsResult.class, results.get(0));
				assertEquals(1, documents.getDocuments().size());
				assertEquals("ink", documents.getDocuments().get(0).getField("item").getValue());
			} finally {
				session.destroy();
			}
		}
	}

	@Test
	void runsAScriptStatementByStatement() throws Exception {
		Assumptions.assumeTrue(shellInstalled(), "mongosh is not installed");
		try (MongoStub stub = MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			CompletableFuture<ExecutionStatus> connected = new CompletableFuture<>();
			ShellSession session = connect(stub, connected);
			try {
				connected.get(60, TimeUnit.SECONDS);
				// Five statements give five results: use switches the session's database, print
				// gives script output, distinct gives a value of three entries, and the unknown
				// name gives an error that ends the run.
				List<ShellResult> results = run(session, "use stock\nfor (var i = 0; i < 3; i++) { db.items.insertOne({n: i}) }\n"
						+ "print('inserted ' + db.items.countDocuments({}))\ndb.items.distinct('n')\nnoSuchName");
				assertEquals(5, results.size());
				assertEquals("stock", session.getSettings().getDatabase());
				assertEquals(3, client.getDB("stock").getCollection("items").count());
				assertTrue(((ScriptResult) results.get(2)).getOutput().contains("inserted 3"));
				assertEquals(3, assertInstanceOf(ValueResult.class, results.get(3)).getValue().size());
				TextResult error = assertInstanceOf(TextResult.class, results.get(4));
				assertTrue(error.getStatus().isError());
				assertTrue(error.getStatus().getText().contains("noSuchName"), error.getStatus().getText());
				assertTrue(results.get(4).getRequest().isLast());
			} finally {
				session.destroy();
			}
		}
	}

	@Test
	void endsTheRunWhereTheShellExits() throws Exception {
		Assumptions.assumeTrue(shellInstalled(), "mongosh is not installed");
		try (MongoStub stub = MongoStub.start(0, null, null)) {
			CompletableFuture<ExecutionStatus> connected = new CompletableFuture<>();
			CompletableFuture<Void> exited = new CompletableFuture<>();
			ShellSession session = connect(stub, connected, () -> exited.complete(null));
			try {
				connected.get(60, TimeUnit.SECONDS);
				// exit ends the run early: only one result comes back, marked last, and print
				// never runs.
				List<ShellResult> results = run(session, "exit\nprint('after')");
				assertEquals(1, results.size());
				assertTrue(results.get(0).getRequest().isLast());
				// The exit callback must fire, after which the session counts as disconnected.
				exited.get(30, TimeUnit.SECONDS);
				assertTrue(session.isDisconnected());
			} finally {
				session.destroy();
			}
		}
	}

	@Test
	void reportsALoginThatTheServerRefuses() throws Exception {
		Assumptions.assumeTrue(shellInstalled(), "mongosh is not installed");
		// The stub requires a login and the info gives a wrong password, so the connected status
		// must be an error.
		try (MongoStub stub = MongoStub.start(0, "ann", "secret")) {
			ConnectionInfo info = new ConnectionInfo();
			info.setServer(new ConnectOptions("127.0.0.1", stub.getPort()));
			info.setUserName("ann");
			info.setPassword("wrong".toCharArray(), false);
			CompletableFuture<ExecutionStatus> connected = new CompletableFuture<>();
			ShellSession session = new ShellSession(new DatabaseConnection(info, null, null), "shop", connected::complete, () -> { }, SHELL, null);
			try {
				assertTrue(connected.get(60, TimeUnit.SECONDS).isError());
			} finally {
				session.destroy();
			}
		}
	}
}
