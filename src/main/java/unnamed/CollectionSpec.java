/*
 * One side of a comparison, with a fixed connection, database and collection and a changeable JSON
 * filter. The copy constructor copies the three references and the filter, so a copy can take its
 * own filter without changing the original.
 */
package unnamed;

/**
 * One side of a comparison: the connection, database and collection, and the JSON filter that
 * limits its documents.
 */
public class CollectionSpec {

    private ConnectionInfo connection;
    private String databaseName;
    private String collectionName;
    /**
     * Defaults to the empty JSON filter, which matches every document.
     */
    private String filter = "{}";

    public CollectionSpec(ConnectionInfo connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public CollectionSpec(CollectionSpec other) {
        this(other.connection, other.databaseName, other.collectionName);
        this.filter = other.filter;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
