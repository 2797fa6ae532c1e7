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
	Connection2 connect(ConnectionInfo conn, ProgressReporter reporter, ConnectOptions options);

	/**
	 * Same as connect with null options.
	 */
	default Connection2 connectWithProgress(ConnectionInfo conn, ProgressReporter reporter) {
		return connect(conn, reporter, null);
	}

	/**
	 * Passes null for both reporter and options, so connect must accept both being null.
	 */
	default Connection2 connectSimple(ConnectionInfo conn) {
		return connect(conn, null, null);
	}

	void close(Object target);

	boolean isConnected(Connection2 connection, boolean throwIfClosed);

	ConnectionInfo findByName(String name);

	String describe(ConnectionInfo conn, boolean appendIfNoAuth, boolean appendIfReadOnly);

	List findByHost(String hostAndPort);

	String describeAll(Collection connections, boolean appendIfNoAuth, boolean appendIfReadOnly);

	void disconnect(Connection2 connection);

	void registerProperty(Connection2 e, String propName, Function getter, Function setter);

	void registerPropertyWithKey(Connection2 e, String key, String propName, Function getter, Function setter);

	void unregisterProperty(Connection2 e, String propName, Function getter, Function setter);

	void unregisterPropertyWithKey(Connection2 e, String key, String propName, Function getter, Function setter);

	void updateProperty(Connection2 e, String propName, Function getter, Function setter);

	boolean tryLoad(Connection2 connection, String url, Document2 query, Consumer task);

	void subscribe(Connection2 e, Consumer consumer, Consumer messageConsumer);

	void subscribeAll(Connection2 e, Consumer consumer, Consumer messageConsumer);
}
