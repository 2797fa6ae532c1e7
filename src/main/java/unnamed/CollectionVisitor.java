/*
 * A callback that takes four strings for each collection visited: two ids and then the database
 * and collection names.
 */
package unnamed;

/**
 * Visits the collections of a mongorestore run.
 */
@FunctionalInterface
public interface CollectionVisitor {

    void accept(String databaseId, String collectionId, String database, String collection);
}
