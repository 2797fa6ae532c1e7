/*
 * Contract for opening, checking and closing database connections. It also covers turning
 * connection URIs into ConnectionInfo objects and back into text, and loading collections,
 * indexes, statistics, build info and server status.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public interface ConnectionManager2 {

	DatabaseConnection connect(ConnectionInfo conn, ProgressReporter reporter, ConnectOptions options);

	/**
	 * Passes null options, so every connect implementation must accept null for options.
	 */
	default DatabaseConnection connectWithProgress(ConnectionInfo conn, ProgressReporter reporter) {
		return connect(conn, reporter, null);
	}

	default DatabaseConnection connectSimple(ConnectionInfo conn) {
		// Passes null for both reporter and options, so implementations must also run without a
		// reporter.
		return connect(conn, null, null);
	}

	void close(Object target);

	/**
	 * Failures surface as the checked ConnectionException2 rather than as a false result.
	 */
	boolean isConnected(DatabaseConnection connection, boolean preloadCollections) throws ConnectionException2;

	ConnectionInfo parseUri(String name);

	String describe(ConnectionInfo conn, boolean includePassword, boolean includeExtensions);

	List parseUris(String content);

	String describeAll(Collection connections, boolean includePassword, boolean includeExtensions);

	void disconnect(DatabaseConnection connection);

	/**
	 * Results come back through the onSuccess and onFailure callbacks rather than as return
	 * values.
	 */
	void loadCollections(DatabaseConnection connection, String database, Function onSuccess, Function onFailure);

	void loadIndexNames(DatabaseConnection connection, String database, String collection, Function onSuccess, Function onFailure);

	void loadDatabaseStats(DatabaseConnection connection, String database, Function onSuccess, Function onFailure);

	void loadCollectionStats(DatabaseConnection connection, String database, String collection, Function onSuccess, Function onFailure);

	void loadAllCollectionStats(DatabaseConnection connection, String database, Function onSuccess, Function onFailure);

	/**
	 * Unlike the load methods, this one takes only a failure callback and returns its outcome
	 * directly.
	 */
	boolean killOperation(DatabaseConnection connection, String database, Document2 operation, Consumer onFailure);

	void loadBuildInfo(DatabaseConnection connection, Consumer onSuccess, Consumer onFailure);

	void loadServerStatus(DatabaseConnection connection, Consumer onSuccess, Consumer onFailure);
}
