/*
 * Pairs a connection with one of its databases as the destination of a paste; both are fixed at
 * construction.
 */
package unnamed;

/**
 * Where a paste writes: a database of a connection.
 */
class TargetSpec {

    final DatabaseConnection connection;
    final String database;

    TargetSpec(final DatabaseConnection connection, final String database) {
        this.connection = connection;
        this.database = database;
    }
}
