/*
 * Pairs a shell editor's connection with a supplier of its database name, so the name is fetched
 * fresh on every getDatabase call.
 */
package unnamed;

import java.util.function.Supplier;

/** What the shell tab's editor needs from its session: the connection and the database in use. */
public class ShellSettings {

    private final DatabaseConnection connection;
    private final Supplier<String> database;

    public ShellSettings(DatabaseConnection connection, Supplier<String> database) {
        this.connection = connection;
        this.database = database;
    }

    public DatabaseConnection getConnection() {
        return connection;
    }

    /** The database the shell uses now. */
    public String getDatabase() {
        // Read anew at each call, so a database switch made after construction is seen here.
        return database.get();
    }
}
