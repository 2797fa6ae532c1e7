/*
 * Supplies a connection and database name; availability defaults to true, prefix to null.
 */
package unnamed;

public interface FunctionsPanelHost {

    DatabaseConnection getClient();

    default boolean isAvailable() {
        return true;
    }

    String getDatabase();

    default String getPrefix() {
        return null;
    }
}
