/*
 * An immutable record of a connection's reported state: whether it is up, and its host, database,
 * user, server type and version. All values are set once in the constructor and read through
 * getters.
 */
package unnamed;

/** Where the shell process is connected, as it reported it after a command. */
public class ConnectionInfo2 {

    private final boolean ok;
    private final String host;
    private final String database;
    private final String user;
    private final String serverType;
    private final String version;

    public ConnectionInfo2(boolean ok, String host, String database, String user, String serverType, String version) {
        this.ok = ok;
        this.host = host;
        this.database = database;
        this.user = user;
        this.serverType = serverType;
        this.version = version;
    }

    public boolean isOk() {
        return ok;
    }

    public String getHost() {
        return host;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    public String getServerType() {
        return serverType;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prefixes "not connected: " only when ok is false and leaves the user out. For example,
        // ok false, host h and database d start the text with "not connected: h/d ". A null part
        // shows as null.
        return (ok ? "" : "not connected: ") + host + "/" + database + " " + serverType + " " + version;
    }
}
