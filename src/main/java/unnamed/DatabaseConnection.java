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
	private final ConnectionManager2 provider;

	private volatile boolean closed;
	private List servers = new ArrayList();
	private ServerProvider serverRefresher;
	private String serverVersion;
	private String featureCompatibilityVersion;
	private List<String> databaseNames = new ArrayList<>();

	public DatabaseConnection(ConnectionInfo info, MongoClient client, ConnectionManager2 provider) {
		this.info = info;
		this.client = client;
		this.provider = provider;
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
		if (serverRefresher != null && isConnected()) {
			try {
				setServers(serverRefresher.getServers());
			} catch (RuntimeException e) {
				Logger.debug(e, "Failed to refresh the server list");
			}
		}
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
		String[] parts = serverVersion.split("[.\\-]");
		try {
			int actualMajor = Integer.parseInt(parts[0].trim());
			int actualMinor = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
			return actualMajor != major ? actualMajor > major : actualMinor >= minor;
		} catch (NumberFormatException e) {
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
		this.databaseNames = new ArrayList<>(databaseNames);
	}

	/** The colours of this connection's tabs. */
	public DatabaseConnection getColorMapper() {
		return this;
	}

	/** Each database and collection of a connection takes the connection's colour. */
	public Color findColor(String database, String prefix) {
		return info == null ? null : info.getColorStore().getColor();
	}

	public String getConnectionName() {
		return info.getName();
	}

	public String getServerName() {
		return info.describe(false, false);
	}

	public String getDisplayName() {
		return info.getLabel();
	}

	@Override
	public String toString() {
		return String.valueOf(info);
	}
}
