/*
 * Builds a JDBC session for a PostgreSQL server from settings collected through chained setters.
 * getFuture loads the driver class once per JVM, connects with the database named both in the URL
 * path and in the properties, and wraps the connection in a JdbcSession with the PostgreSQL
 * dialect and date converter. No USE statement follows; the URL alone selects the database. The
 * returned future is already completed, with the session or exceptionally, since every Throwable
 * is caught. withName changes the database name.
 */
package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import org.pmw.tinylog.Logger;

public class PostgresConfig implements AsyncQuery {

    // ==================================================================
    // Fields
    // ==================================================================

    private static boolean driverLoaded = false;

    private String userName;
    private String password;
    /**
     * Default PostgreSQL port, used in the URL unless setPort replaces it.
     */
    private int port = 5432;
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
        return DatabaseVersion.POSTGRE.getDisplayName();
    }

    /**
     * Each setter returns this so calls can be chained before getFuture.
     */
    public PostgresConfig setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public PostgresConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public PostgresConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public PostgresConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public PostgresConfig setDatabase(String database) {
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
            Class.forName("org.postgresql.Driver").newInstance();
        } catch (Exception e) {
            String className = "org.postgresql.Driver";
            Logger.error(e, "Unable to load JDBC driver for Postgres SQL Server (" + className + ")");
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
        return new PostgreSqlDialect();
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
            // The database is passed as a property as well as in the URL path.
            props.put("database", database);

            Connection conn = DriverManager.getConnection(
                    "jdbc:postgresql://" + host +
                            ":" + port + "/" + database, props);

            // The supplier creates a new PostgreSqlDialect whenever the session asks for one.
            f.complete(new JdbcSession(
                    conn,
                    () -> this.getDialect(),
                    new PostgresDateConverter()));

        } catch (Throwable e) {
            f.completeExceptionally(e);
        }

        return f;
    }

    @Override
    public AsyncQuery withName(String name) {
        // For PostgreSQL the name given to withName selects the database.
        return setDatabase(name);
    }
}
