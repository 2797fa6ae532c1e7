/*
 * Each database test starts a throwaway server with start, which waits until the server accepts
 * connections on a port from freePort. It passes a config to roundTrip and destroys the process in
 * a finally block. roundTrip turns DOCS into an SQL script with ExportRunner.writeText and runs it
 * statement by statement through the JdbcSession that the config's future yields. It then compares
 * every mapped column, read both by _id and in one full select, with the value
 * ExportRunner.valueAt reads from the document. A missing server binary skips its test through
 * assumeTrue instead of failing it. The Oracle and SQL Server tests need no server: one expects an
 * SQLException from a closed port, the other checks date converters.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

/**
 * The SQL export's script run through MySqlConfig into MariaDB and PostgresConfig into PostgreSQL (each server started
 * from Debian's binaries on a free loopback port in a temporary folder) and read back with JdbcSession.query, row by row and in one select.
 */
class JdbcSessionTest {
	/**
	 * The names hold an apostrophe, a comma, double quotes and a backslash, so the script's string
	 * quoting is exercised. Document 2 lacks born and address, so roundTrip also compares the
	 * missing fields. Document 3's born is the epoch.
	 */
	static final List<DBObject> DOCS = Arrays.asList(
			new BasicDBObject("_id", 1).append("name", "Ann O'Brien, \"the\" first").append("born", new Date(1614834367089L))
					.append("address", new BasicDBObject("city", "Oslo")),
			new BasicDBObject("_id", 2).append("name", "Bob \\ 'Bar'"),
			new BasicDBObject("_id", 3).append("name", "Cy").append("born", new Date(0)).append("address", new BasicDBObject("city", "Bergen")));
	/**
	 * True when the JVM runs as the root user; it decides whether PostgreSQL is started through
	 * runuser as nobody.
	 */
	static final boolean ROOT = "root".equals(System.getProperty("user.name"));
	@TempDir
	Path tmp;

	@Test
	void exportIntoMariaDb() throws Exception {
		assumeTrue(Files.isExecutable(Paths.get("/usr/sbin/mysqld")), "no MariaDB server installed");
		int port = freePort();
		// The install step and the server use the same user and the same data folder under tmp.
		String user = "--user=" + System.getProperty("user.name"), data = "--datadir=" + tmp.resolve("data");
		// Port -1 makes start wait for the install tool to exit instead of polling a port.
		start(-1, "mariadb-install-db", "--no-defaults", user, data, "--auth-root-authentication-method=normal", "--skip-test-db");
		Files.writeString(tmp.resolve("init.sql"), "CREATE DATABASE shop;\nCREATE USER 'ann'@'127.0.0.1' IDENTIFIED BY 'secret';\n"
				+ "GRANT ALL ON shop.* TO 'ann'@'127.0.0.1';\n");
		// --no-defaults ignores option files on the machine. The socket inside tmp keeps this
		// server apart from any installed one.
		Process server = start(port, "/usr/sbin/mysqld", "--no-defaults", user, data, "--socket=" + tmp.resolve("sock"), "--port=" + port,
				"--bind-address=127.0.0.1", "--init-file=" + tmp.resolve("init.sql"), "--skip-log-bin", "--skip-name-resolve");
		try {
			roundTrip(new MySqlConfig().setUserName("ann").setPassword("secret").setHost("127.0.0.1").setPort(port).setDatabase("shop"),
					DatabaseVersion.MYSQL);
			// A wrong password must fail the connection future, with the server's access-denied
			// text in the cause.
			ExecutionException e = assertThrows(ExecutionException.class,
					() -> new MySqlConfig().setUserName("ann").setPassword("wrong").setHost("127.0.0.1").setPort(port).setDatabase("shop")
							.getFuture().get());
			assertTrue(e.getCause().getMessage().contains("Access denied for user 'ann'"), e.getCause().getMessage());
		} finally {
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	void exportIntoPostgreSql() throws Exception {
		// Each installed version is a folder here. After sorting, the last one by name supplies
		// the bin folder.
		File[] versions = new File("/usr/lib/postgresql").listFiles();
		assumeTrue(versions != null && versions.length > 0, "no PostgreSQL server installed");
		Arrays.sort(versions);
		String bin = versions[versions.length - 1] + "/bin";
		// PostgreSQL refuses to run as root: then it runs as nobody, in a folder nobody owns.
		List<String> as = ROOT ? Arrays.asList("runuser", "-u", "nobody", "--") : new ArrayList<>();
		Path dir = Files.createDirectory(tmp.resolve("pg"));
		// initdb reads this file as the password for the user ann.
		Files.writeString(tmp.resolve("pw"), "secret");
		if (ROOT) {
			// Opening tmp to others lets nobody reach the pg folder inside it.
			Files.setPosixFilePermissions(tmp, PosixFilePermissions.fromString("rwxr-xr-x"));
			Files.setOwner(dir, dir.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
		}
		int port = freePort();
		// scram-sha-256 makes every connection authenticate, so the config's password login is
		// really checked.
		start(-1, concat(as, bin + "/initdb", "-D", dir + "/data", "-U", "ann", "--pwfile=" + tmp.resolve("pw"), "-A", "scram-sha-256"));
		// -k puts the Unix socket in the folder nobody owns, and -h makes the server listen on
		// loopback only.
		Process server = start(port, concat(as, bin + "/postgres", "-D", dir + "/data", "-p", "" + port, "-k", dir.toString(), "-h", "127.0.0.1"));
		try {
			// initdb creates the postgres database, and the script only needs a table in it.
			roundTrip(new PostgresConfig().setUserName("ann").setPassword("secret").setHost("127.0.0.1").setPort(port).setDatabase("postgres"),
					DatabaseVersion.POSTGRE);
		} finally {
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	void oracleAndSqlServerLoadTheirDriversAndReportAClosedPort() throws Exception {
		int port = freePort();
		// Nothing listens on the fresh port, so both configs have to load their JDBC drivers and
		// then fail to connect. An SQLException as the cause is the pass condition.
		for (AsyncQuery config : Arrays.asList(
				new OracleConfig().setUserName("ann").setPassword("secret").setHost("127.0.0.1").setPort(port).setServiceName("orcl"),
				new SqlServerConfig().setUserName("ann").setPassword("secret").setHost("127.0.0.1").setPort(port).setDatabase("shop"))) {
			ExecutionException e = assertThrows(ExecutionException.class, () -> config.getFuture().get());
			assertInstanceOf(SQLException.class, e.getCause(), config + ": " + e.getCause());
		}
	}

	@Test
	void oracleAndSqlServerDatesKeepTheirFractionOfASecond() {
		// Half a second in the timestamp must come back as 500 ms. SQL Server's seven-digit
		// fraction, 0.1234567 s or 123.4567 ms, must come back as 123 ms.
		assertEquals(new Date(500), new OracleDateConverter().createValue(ColumnType.TIMESTAMP, java.sql.Timestamp.valueOf("1970-01-01 00:00:00.5")).getValue());
		assertEquals(new Date(123), new SqlServerDateConverter().createValue(ColumnType.TIMESTAMP, "1970-01-01 00:00:00.1234567").getValue());
	}

	/** The export's script for DOCS in the dialect runs statement by statement, then the rows are read back by their _id and all at once. */
	static void roundTrip(AsyncQuery config, DatabaseVersion dialect) throws Exception {
		ExportSettings settings = new ExportSettings();
		settings.tableName = "people";
		settings.dialect = dialect;
		// address.city is a nested field whose column is named address_city, as the columns list
		// below uses.
		settings.setFields(Arrays.asList("_id", "name", "born", "address.city"), null);
		// Mappings follow the setFields order, so index 0 is _id and index 2 is born; name and
		// address.city keep their default types.
		settings.getMappings().get(0).type = ColumnType.INT32;
		settings.getMappings().get(2).type = ColumnType.TIMESTAMP;
		String script = ExportRunner.writeText(DOCS.iterator(), settings, null, DOCS.size());
		// The future yields the session; try-with-resources closes it after the checks.
		try (JdbcSession session = (JdbcSession) ((CompletableFuture<?>) config.getFuture()).get()) {
			// The script is cut at each semicolon followed by a newline. Blank pieces, such as the
			// one after the last statement, are skipped.
			for (String statement : script.split(";\n")) {
				if (!statement.isBlank()) {
					session.executeStatement(() -> statement);
				}
			}
			SqlDialect sql = session.getDialect();
			// The table's schema is registered with the dialect before any select is built for
			// people.
			sql.registerTable(settings.createTableSchema());
			List<String> columns = Arrays.asList("_id", "name", "born", "address_city");
			// Selects the four columns filtered by _id; the key value is bound for each document
			// below.
			SelectQuery select = sql.select("people", Arrays.asList("_id"), columns);
			// An empty key list selects every row in one query.
			List<Row> all = session.query(sql.select("people", Arrays.asList(), columns), Arrays.asList());
			assertEquals(DOCS.size(), all.size());
			for (DBObject doc : DOCS) {
				List<Row> rows = session.query(select, Arrays.asList(new SqlValue(ColumnType.INT32, doc.get("_id"))));
				assertEquals(1, rows.size());
				// Matches the document to its row in the full result by _id, so the order of that
				// result doesn't matter.
				Row inAll = all.stream().filter(r -> doc.get("_id").equals(r.getValue("_id").getValue())).findFirst().get();
				for (ExportSettings.ColumnMapping m : settings.getMappings()) {
					// Each column must equal what valueAt reads from the document at the mapped
					// field, in both the keyed and the full result.
					assertEquals(ExportRunner.valueAt(doc, m.field), rows.get(0).getValue(m.column).getValue(), m.column);
					assertEquals(ExportRunner.valueAt(doc, m.field), inAll.getValue(m.column).getValue(), m.column);
				}
			}
		}
	}

	/**
	 * Binds port 0 on loopback so the system picks a free port, then closes the socket so the
	 * server can take that port.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Puts the runuser prefix, or nothing, before the command in a new list; first is left
	 * unchanged.
	 */
	static List<String> concat(List<String> first, String... rest) {
		List<String> all = new ArrayList<>(first);
		all.addAll(Arrays.asList(rest));
		return all;
	}

	Process start(int port, String... command) throws Exception {
		return start(port, Arrays.asList(command));
	}

	/** Runs the command to its end when port is -1, else until it listens on the port; its output goes to a log. */
	Process start(int port, List<String> command) throws Exception {
		// Each command gets its own log in tmp holding stdout and stderr together; the failure
		// message prints it.
		Path log = Files.createTempFile(tmp, "log", ".txt");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// A one-shot command that exits with 0 is done. On any other exit the process is already
		// dead, so the loop is skipped and the log is thrown.
		if (port < 0 && process.waitFor() == 0) {
			return process;
		}
		// Tries to connect every 100 ms, up to 600 times (about a minute), and stops early if the
		// process dies. The first successful connect means the server is listening.
		for (int i = 0; i < 600 && process.isAlive(); i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return process;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new AssertionError(command + " failed:\n" + Files.readString(log));
	}
}
