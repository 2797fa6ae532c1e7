/*
 * Builds a JDBC session for Microsoft SQL Server through the jTDS driver, from settings collected
 * through chained setters. getFuture loads the driver class once per JVM, opens a connection,
 * wraps it in a JdbcSession with the SQL Server dialect and a date converter that parses strings,
 * then runs USE for the configured database, closing the connection if that fails. The returned
 * future is already completed, with the session or exceptionally, because every Throwable is
 * caught. withName changes the database name.
 */
package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class SqlServerConfig implements AsyncQuery {

    // ==================================================================
    // Fields
    // ==================================================================

    private static boolean driverLoaded = false;

    private String userName;
    private String password;
    /**
     * Default SQL Server port, used in the URL unless setPort replaces it.
     */
    private int port = 1433;
    private String host = "localhost";
    private String database = "";

    // ==================================================================
    // Properties
    // ==================================================================

    /**
     * Returns the name of the database implementation.
     */
    @Override
    public String toString() {
        return "Microsoft SQL Server";
    }

    /**
     * Each setter returns this so calls can be chained before getFuture.
     */
    public SqlServerConfig setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public SqlServerConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public SqlServerConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public SqlServerConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public SqlServerConfig setDatabase(String database) {
        this.database = database;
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
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
        } catch (Exception e) {
            String className = "net.sourceforge.jtds.jdbc.Driver";
            Logger.error(e, "Unable to load JDBC driver for Microsoft SQL Server (" + className + ")");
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
        return new MsSqlDialect();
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

            Connection conn = DriverManager.getConnection(
                    "jdbc:jtds:sqlserver://" + host +
                            ":" + port + "/" + database, props);

            // The supplier creates a new MsSqlDialect whenever the session asks for one.
            JdbcSession jdbcSession = new JdbcSession(
                    conn,
                    () -> this.getDialect(),
                    new SqlServerDateConverter());

            // Select the correct database
            SqlDialect dialect = jdbcSession.getDialect();
            try {
                // The dialect quotes the database name; JdbcSession strips the trailing semicolon
                // before executing.
                jdbcSession.executeStatement(() -> "USE " + dialect.quoteIdentifier(database) + ";");
            } catch (Throwable t) {
                // Closing here keeps a failed USE from leaving the connection open; the rethrow
                // reaches the outer catch, which fails the future.
                conn.close();
                throw t;
            }

            f.complete(jdbcSession);

        } catch (Throwable e) {
            f.completeExceptionally(e);
        }

        return f;
    }

    @Override
    public AsyncQuery withName(String name) {
        // For SQL Server the name given to withName selects the database.
        return setDatabase(name);
    }
}
