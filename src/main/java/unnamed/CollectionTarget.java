/*
 * Export target naming one collection on a database connection, stored as a Triple of connection,
 * database name and collection name in that order. Every accessor casts one slot of that Triple,
 * so of must be given a Triple laid out the same way, as create does. The descriptions and
 * toString are all built from those accessors. Equality and hashing compare the connection's info
 * rather than the connection object, together with the database and collection names.
 */
package unnamed;

import java.util.Objects;

public final class CollectionTarget extends ExportTarget {

    protected CollectionTarget(Triple data) {
        super(data);
    }


    ///////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////

    public String getServerUri() {
        // Display form of the connection info, shared by toString and the import description.
        return ((DatabaseConnection) ((Triple) data).first).getConnectionInfo().toDisplayString(false, true);
    }

    public DatabaseConnection getConnection() {
        return (DatabaseConnection) ((Triple) data).first;
    }

    public String getDatabase() {
        return (String) ((Triple) data).second;
    }

    public String getCollection() {
        return (String) ((Triple) data).third;
    }

    @Override
    public void appendSaveDescription(StringBuilder sb) {
        sb.append("Export to collection:\n\t");
        sb.append(toString());
        sb.append("\n");
    }

    @Override
    public void appendImportDescription(StringBuilder sb) {
        sb.append("\tImport from ");
        sb.append(getDatabase());
        sb.append(".");
        sb.append(getCollection());
        sb.append(" @ ");
        sb.append(getServerUri());
        sb.append("\n");
    }

    @Override
    public String toString() {
        // For database shop, collection items and a server text of srv, this yields 'shop.items  @
        // srv', with two spaces on each side of the at sign.
        return String.format("%s.%s  @  %s", getDatabase(), getCollection(), getServerUri());
    }

    ///////////////////////////////////////////////////////////
    // Factories
    ///////////////////////////////////////////////////////////

    public static CollectionTarget of(Triple pair) {
        return new CollectionTarget(pair);
    }

    public static CollectionTarget create(DatabaseConnection connection, String database, String collection) {
        return of(new Triple(connection, database, collection));
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so two targets built from different
        // connection objects with equal info and equal names hash alike and compare equal.
        return Objects.hash(getConnection().getConnectionInfo(), getDatabase(), getCollection());
    }

    @Override
    public boolean equals(Object that) {

        return that instanceof CollectionTarget &&
                Objects.equals(this.getConnection().getConnectionInfo(), ((CollectionTarget) that).getConnection().getConnectionInfo()) &&
                Objects.equals(this.getDatabase(), ((CollectionTarget) that).getDatabase()) &&
                Objects.equals(this.getCollection(), ((CollectionTarget) that).getCollection());
    }

}
