package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Uses raw collection and function types, so element types are not checked at compile time and
 * casts happen where values are used.
 */
public interface ConnectionManager2 {

	/**
	 * Both reporter and options may be null, because the default methods below pass null.
	 */
	DatabaseConnection connect(ConnectionInfo conn, ProgressReporter reporter, ConnectOptions options);

	/**
	 * Same as connect with null options.
	 */
	default DatabaseConnection connectWithProgress(ConnectionInfo conn, ProgressReporter reporter) {
		return connect(conn, reporter, null);
	}

	/**
	 * Passes null for both reporter and options, so connect must accept both being null.
	 */
	default DatabaseConnection connectSimple(ConnectionInfo conn) {
		return connect(conn, null, null);
	}

	void close(Object target);

	boolean isConnected(DatabaseConnection connection, boolean throwIfClosed) throws ConnectionException2;

	ConnectionInfo findByName(String name);

	String describe(ConnectionInfo conn, boolean appendIfNoAuth, boolean appendIfReadOnly);

	List findByHost(String hostAndPort);

	String describeAll(Collection connections, boolean appendIfNoAuth, boolean appendIfReadOnly);

	void disconnect(DatabaseConnection connection);

	void registerProperty(DatabaseConnection e, String propName, Function getter, Function setter);

	void registerPropertyWithKey(DatabaseConnection e, String key, String propName, Function getter, Function setter);

	void unregisterProperty(DatabaseConnection e, String propName, Function getter, Function setter);

	void unregisterPropertyWithKey(DatabaseConnection e, String key, String propName, Function getter, Function setter);

	void updateProperty(DatabaseConnection e, String propName, Function getter, Function setter);

	boolean tryLoad(DatabaseConnection connection, String url, Document2 query, Consumer task);

	void subscribe(DatabaseConnection e, Consumer consumer, Consumer messageConsumer);

	void subscribeAll(DatabaseConnection e, Consumer consumer, Consumer messageConsumer);
}
