/*
 * Keeps one session's state beside the driver client: the server list, versions, database and
 * collection names, roles and a tree refresher callback. Statistics, build info and operation
 * kills are handed to the provider to run in the background. Several getters return this object
 * itself, so callers use it as colour mapper, build-info reader or operation killer. Collection
 * names are cached per database in a concurrent map, filled by loadCollections or by a full
 * listCollections read, and the name getters build on that cache. close only sets a flag, which
 * isConnected and the server refresh then honour.
 */
package unnamed;

import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;

import org.pmw.tinylog.Logger;

/**
 * An open session: the configuration it was opened with, the driver client and the provider
 * that made it. The client and provider are null for a placeholder that never connected.
 */
public class DatabaseConnection {

	final ConnectionInfo info;
	private final MongoClient client;
	/**
	 * Does the background loads and kills for this session.
	 */
	private final ConnectionManager2 provider;

	/**
	 * Volatile, so a close on one thread is seen by isConnected on other threads.
	 */
	private volatile boolean closed;
	/**
	 * Raw list copied from the configuration and replaced, never shared, by setServers.
	 */
	private List servers = new ArrayList();
	private ServerProvider serverRefresher;
	private String serverVersion;
	private String featureCompatibilityVersion;
	private List<String> databaseNames = new ArrayList<>();

	public DatabaseConnection(ConnectionInfo info, MongoClient client, ConnectionManager2 provider) {
		this.info = info;
		this.client = client;
		this.provider = provider;
		// With no configuration the server list stays empty.
		if (info != null) {
			this.servers = new ArrayList(info.getServers());
		}
	}

	public ConnectionInfo getInfo() {
		return info;
	}

	public ConnectionInfo getConnectionInfo() {
		return info;
	}

	public UUID getConnectionId() {
		return info == null ? null : info.getId();
	}

	public ServerType2 getConnectionMode() {
		return info.getConnectionMode();
	}

	public MongoClient getClient() {
		return client;
	}

	public MongoClient getMongoClient() {
		return client;
	}

	public ConnectionManager2 getProvider() {
		return provider;
	}

	public boolean isConnected() {
		// A session without a client is never connected. Once close has run this one is not
		// connected either, even though the client object remains.
		return client != null && !closed;
	}

	public boolean isDisconnected() {
		return !isConnected();
	}

	/**
	 * Marks the session closed; the provider closes the driver client.
	 */
	public void close() {
		closed = true;
	}

	/**
	 * The servers of the session. With a refresher set, they are read again from the cluster on
	 * each call; a failing refresher leaves the last list.
	 */
	public List<ConnectOptions> getServers() {
		// The refresh runs only while connected, so a closed or placeholder session returns its
		// last list without asking the cluster.
		if (serverRefresher != null && isConnected()) {
			try {
				// setServers copies the returned list, so the refresher may reuse it.
				setServers(serverRefresher.getServers());
			} catch (RuntimeException e) {
				Logger.debug(e, "Failed to refresh the server list");
			}
		}
		// Callers get a read-only view, and changes go through setServers.
		return Collections.unmodifiableList(servers);
	}

	public void setServers(List servers) {
		this.servers = new ArrayList(servers);
	}

	public void setServerRefresher(ServerProvider serverRefresher) {
		this.serverRefresher = serverRefresher;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getFeatureCompatibilityVersion() {
		return featureCompatibilityVersion;
	}

	public void setFeatureCompatibilityVersion(String featureCompatibilityVersion) {
		this.featureCompatibilityVersion = featureCompatibilityVersion;
	}

	/**
	 * Compares the leading "major.minor" of the server version. An unknown version is not at
	 * least anything.
	 */
	public boolean isVersionAtLeast(int major, int minor) {
		if (serverVersion == null) {
			return false;
		}
		// Splits on dots and dashes: "4.2.1" gives major 4 and minor 2, and "4" alone gives minor
		// 0.
		String[] parts = serverVersion.split("[.\\-]");
		try {
			int actualMajor = Integer.parseInt(parts[0].trim());
			int actualMinor = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
			// The major decides when it differs; otherwise the minor must reach the asked one. So
			// 4.2 is at least (3,6) and (4,2) but not (4,4).
			return actualMajor != major ? actualMajor > major : actualMinor >= minor;
		} catch (NumberFormatException e) {
			// A non-numeric part, as in "4.x", counts as not at least anything.
			return false;
		}
	}

	public boolean isAtLeast(int major, int minor) {
		return isVersionAtLeast(major, minor);
	}

	public List<String> getDatabaseNames() {
		return databaseNames;
	}

	public void setDatabaseNames(List<String> databaseNames) {
		// Copied, so the caller's list can change without affecting the session.
		this.databaseNames = new ArrayList<>(databaseNames);
	}

	/** The colours of this connection's tabs. */
	public DatabaseConnection getColorMapper() {
		return this;
	}

	/** Each database and collection of a connection takes the connection's colour. */
	public Color findColor(String database, String prefix) {
		// The database and prefix are not used. A session without configuration has no colour.
		return info == null ? null : info.getColorStore().getColor();
	}

	public String getConnectionName() {
		return info.getName();
	}

	public String getServerName() {
		return info.describe(false, false);
	}

	/** The user this connection logs in as (getName()), or null when it logs in as nobody. */
	public java.security.Principal getUser() {
		// Also null when authentication is off or the user name is empty, so an empty name never
		// shows as a user.
		if (info == null || !info.hasAuthentication() || info.getUserName() == null || info.getUserName().isEmpty()) {
			return null;
		}
		String name = info.getUserName();
		// Principal's one abstract method is getName, so this lambda is the principal and returns
		// the captured name.
		return () -> name;
	}

	/** The database's statistics (dbStats), read in the background; sizes show formatted. */
	public void load(String database, java.util.function.Function<Document2, ?> onSuccess,
			java.util.function.Function<String, ?> onFailure) {
		provider.loadDatabaseStats(this, database, onSuccess, onFailure);
	}

	/** The collection's statistics (collStats), read in the background. */
	public void load(String database, String collection, java.util.function.Function<Document2, ?> onSuccess,
			java.util.function.Function<String, ?> onFailure) {
		provider.loadCollectionStats(this, database, collection, onSuccess, onFailure);
	}

	/** The server's build info: read with {@link #load(DatabaseConnection, java.util.function.Consumer, java.util.function.Consumer)}. */
	public DatabaseConnection getBuildInfo() {
		return this;
	}

	/** Reads the server's build info (buildinfo) of the connection in the background. */
	public void load(DatabaseConnection connection, java.util.function.Consumer<ComparedField> onSuccess,
			java.util.function.Consumer<String> onFailure) {
		// The provider's result is cast to ComparedField before it reaches onSuccess.
		provider.loadBuildInfo(connection, info -> onSuccess.accept((ComparedField) info), onFailure);
	}

	/** Kills server operations: {@link #killOperation}. */
	public DatabaseConnection getOperationKiller() {
		return this;
	}

	/**
	 * Kills the operation of the current operations document (its opid) in the background; the
	 * failure message goes to onFailure. False when the document has no usable opid.
	 */
	public boolean killOperation(DatabaseConnection connection, String database, Document2 operation,
			java.util.function.Consumer<String> onFailure) {
		return provider.killOperation(connection, database, operation, onFailure);
	}

	/** An index takes the colour of its collection. */
	public Color getIndexColor(String database, String collection, String index) {
		// The index name is ignored, and the collection goes in as findColor's unused prefix, so
		// every index gets the connection's colour.
		return findColor(database, collection);
	}

	/** Whoever shows this session's databases: told (database, collection or null) to read them again. */
	private java.util.function.BiConsumer<String, String> treeRefresher;

	public void setRefresher(java.util.function.BiConsumer<String, String> treeRefresher) {
		this.treeRefresher = treeRefresher;
	}

	/** Reads the database's collections again where they are shown. */
	public void refreshDatabase(String database) {
		// Without a refresher nothing is shown that needs updating, so the call does nothing.
		if (treeRefresher != null) {
			// A null collection asks the refresher to reload the database level.
			treeRefresher.accept(database, null);
		}
	}

	/** Reads the collection's indexes again where they are shown. */
	public void refreshCollection(String database, String collection) {
		if (treeRefresher != null) {
			treeRefresher.accept(database, collection);
		}
	}

	/** The logged-in user's roles (a FunctionLoadResult), or null. The caller gives the type. */
	private Object roles;

	@SuppressWarnings("unchecked")
	public <T> T getRoles() {
		// Unchecked cast: a wrong type argument fails only where the caller uses the result.
		return (T) roles;
	}

	public void setRoles(Object roles) {
		this.roles = roles;
	}

	/**
	 * The parent of the result trees read from the server as a whole (server status, build info):
	 * they hang under no document, so it is null. The caller gives the type.
	 */
	public <T> T getRootNode() {
		return null;
	}

	/** The collection names last read per database. */
	private final java.util.Map<String, List<String>> collectionNames = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * The database's collection names: read from the server when reload is set or when not read
	 * yet. A failure goes to onError (when given) and yields the names read before, or none.
	 */
	public List<String> loadCollections(String database, boolean reload, java.util.function.Consumer<String> onError) {
		// Read when asked to reload or when this database has never been read successfully. A
		// cached empty list counts as read.
		if (reload || !collectionNames.containsKey(database)) {
			try {
				// The driver's set of names becomes a fresh list in the cache.
				collectionNames.put(database, new ArrayList<>(client.getDB(database).getCollectionNames()));
			} catch (RuntimeException e) {
				Logger.debug(e, "Failed to read the collections of {0}", database);
				// A failed read leaves the old entry in the cache, so a failed reload returns the
				// names read before.
				if (onError != null) {
					onError.accept(e.getMessage());
				}
			}
		}
		// Never null: a database that was never read successfully gives an empty list.
		return collectionNames.getOrDefault(database, Collections.emptyList());
	}

	/**
	 * The database's collection names read now from the server (listCollections), without the
	 * system collections unless includeSystem, and without views unless includeViews.
	 */
	public List<String> getCollectionNames(String database, boolean includeSystem, boolean includeViews) {
		List<String> names = new ArrayList<>();
		// Reads straight from the server every time. Unlike loadCollections, errors are not caught
		// here and reach the caller.
		for (org.bson.Document collection : client.getDatabase(database).listCollections()) {
			String name = collection.getString("name");
			// A name like system.views is kept only with includeSystem, and an entry of type view
			// only with includeViews.
			if ((includeSystem || !name.startsWith("system.")) && (includeViews || !"view".equals(collection.getString("type")))) {
				names.add(name);
			}
		}
		// The cache gets the filtered list, so later cached reads see only what this call
		// included.
		collectionNames.put(database, new ArrayList<>(names));
		return names;
	}

	/** The database's collection names as last read (see loadCollections), without system ones unless includeSystem. */
	public List<String> getCollectionNames(String database, boolean includeSystem) {
		// Copied before filtering, so removeIf never changes the cached list.
		List<String> names = new ArrayList<>(loadCollections(database, false, null));
		// System names go only when includeSystem is false, e.g. [a, system.users] becomes [a].
		names.removeIf(name -> !includeSystem && name.startsWith("system."));
		return names;
	}

	/**
	 * The database's collection names as last read, or read now when not read yet, without system
	 * ones unless includeSystem; a failure to read them goes to onError when given.
	 */
	public List<String> getCollectionNames(String database, boolean includeSystem, java.util.function.Consumer<String> onError) {
		// Same as the two-argument form, except that a failed first read is also reported to
		// onError.
		List<String> names = new ArrayList<>(loadCollections(database, false, onError));
		names.removeIf(name -> !includeSystem && name.startsWith("system."));
		return names;
	}

	/**
	 * The collection names if already read; otherwise null, and they are read in the background,
	 * after which onDone gets null (then getCollectionNames has them) or the error message.
	 */
	public List<String> fetchCollectionNames(String database, boolean includeSystem, java.util.function.Function<String, ?> onDone) {
		// A cached database answers at once on the calling thread, and onDone is not called on
		// this path.
		if (collectionNames.containsKey(database)) {
			return getCollectionNames(database, includeSystem);
		}
		// A plain background thread runs onDone, not the UI thread, so a callback that touches
		// widgets must switch threads itself.
		new Thread(() -> {
			// A one-element array lets the lambda record the message. It stays null when the read
			// succeeds.
			String[] error = { null };
			// Forces a reload. A null message becomes "error" so that onDone still sees a failure.
			loadCollections(database, true, message -> error[0] = message == null ? "error" : message);
			onDone.apply(error[0]);
		}, "collection names of " + database).start();
		// Null tells the caller the names are still being read.
		return null;
	}

	public String getDisplayName() {
		return info.getLabel();
	}

	@Override
	public String toString() {
		return String.valueOf(info);
	}
}
