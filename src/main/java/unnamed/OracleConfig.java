/*
 * Builds a JDBC session for an Oracle database from settings collected through chained setters.
 * getFuture loads the Oracle driver class once per JVM, connects with a thin-driver URL ending in
 * the service name, and wraps the connection in a JdbcSession with the Oracle dialect and date
 * converter. Unlike the MySQL and SQL Server configs it runs no USE statement afterwards. The
 * returned future is already completed, with the session or exceptionally, because every Throwable
 * is caught. withName sets the user name.
 */
package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class OracleConfig implements AsyncQuery {

    // ==================================================================
    // Fields
    // ==================================================================

    private static boolean driverLoaded = false;

    private String userName;
    private String password;
    /**
     * Default Oracle listener port, used in the URL unless setPort replaces it.
     */
    private int port = 1521;
    private String host = "localhost";
    private String serviceName;

    // ==================================================================
    // Properties
    // ==================================================================

    /**
     * Returns the name of the database implementation.
     */
    @Override
    public String toString() {
        // The display name comes from DatabaseVersion rather than a literal.
        return DatabaseVersion.ORACLE.getDisplayName();
    }

    /**
     * Each setter returns this so calls can be chained before getFuture.
     */
    public OracleConfig setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public OracleConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public OracleConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public OracleConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public OracleConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    // ==================================================================
    // Implementation
    // ==================================================================

    /**
     * Makes sure the class is loaded.
     */
    @SneakyThrows
    private static void initialize() {

        // driverLoaded is static and shared by all instances; it is set only after a successful
        // load, so a failure is retried on the next call.
        if (driverLoaded) {
            return;
        }

        try {
            Class.forName("oracle.jdbc.OracleDriver").newInstance();
        } catch (Exception e) {
            String className = "oracle.jdbc.OracleDriver";
            Logger.error(e, "Unable to load JDBC driver for Oracle SQL Server (" + className + ")");
            // @SneakyThrows lets this checked IOException escape; getFuture catches it and fails
            // the future.
            throw new IOException(e);
        }
        driverLoaded = true;
    }

    /**
     * Returns the dialect associated with this type of session.
     */
    @Override
    public SqlDialect getDialect() {
        return new OracleSqlDialect();
    }

    /**
     * Returns a future that will either produce a session or complete
     * exceptionally in case of failure. An SQL session is established
     * using what is configured here.
     */
    @Override
    public CompletableFuture<JdbcSession> getFuture() {
        CompletableFuture<JdbcSession> f = new CompletableFuture<>();

        try {
            initialize();

            Properties props = new Properties();
            props.put("user", userName);
            props.put("password", password);

            // Host db1, port 1521 and service svc give jdbc:oracle:thin:@db1:1521:svc, a colon
            // before the service name instead of a slash.
            Connection conn = DriverManager.getConnection(
                    "jdbc:oracle:thin:@" + host +
                            ":" + port + ":" + serviceName, props);

            // The session is handed out straight away, since no schema-selecting statement
            // follows.
            f.complete(new JdbcSession(
                    conn,
                    () -> this.getDialect(),
                    new OracleDateConverter()));

        } catch (Throwable e) {
            f.completeExceptionally(e);
        }

        return f;
    }

    @Override
    public AsyncQuery withName(String name) {
        // For Oracle the name given to withName becomes the login user, not a database.
        return setUserName(name);
    }
}
