/*
 * Names the database and the collection that an import writes into.
 */
package unnamed;

/**
 * The collection an import writes into.
 */
public interface TargetCollection {

    String getDatabase();

    String getCollectionName();
}
