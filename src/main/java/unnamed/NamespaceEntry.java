/*
 * Holds one import source, the database and collection it goes into, and whether it is selected.
 * Names are never null, because the constructor and setters turn null into an empty string. An
 * empty collection name means the entry stands for a whole database, which isCollection, describe
 * and toString rely on. getDatabase gives the same database name for the TargetCollection view.
 */
package unnamed;

import com.google.common.base.Strings;

/**
 * One source of an import and its target namespace: a database and (for a single collection) a
 * collection name, read from a file, folder or the clipboard. Its selection state says whether it
 * is imported.
 */
public class NamespaceEntry implements TargetCollection {

    private String databaseName;
    private String collectionName;
    private final ExportTarget path;
    /**
     * New entries start selected.
     */
    private TriState selectionState = TriState.TRUE;

    public NamespaceEntry(String databaseName, String collectionName, ExportTarget path) {
        this.databaseName = Strings.nullToEmpty(databaseName);
        this.collectionName = Strings.nullToEmpty(collectionName);
        this.path = path;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = Strings.nullToEmpty(databaseName);
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = Strings.nullToEmpty(collectionName);
    }

    public ExportTarget getPath() {
        return path;
    }

    /**
     * Whether it names a single collection (not a whole database or dump).
     */
    public boolean isCollection() {
        // This relies on collectionName never being null.
        return !collectionName.isEmpty();
    }

    /**
     * Whether it is a dump's oplog.
     */
    public boolean isOplog() {
        // This class never stands for an oplog.
        return false;
    }

    public TriState getSelectionState() {
        return selectionState;
    }

    public void setSelectionState(TriState selectionState) {
        this.selectionState = selectionState;
    }

    /**
     * A line for the summary, e.g. "\t/data/orders.json -> shop.orders".
     */
    public void describe(StringBuilder sb) {
        sb.append("\t");
        // A null path drops the arrow, so an entry for database "shop" alone gives "\tshop\n".
        if (path != null) {
            sb.append(path).append(" -> ");
        }
        sb.append(databaseName);
        if (isCollection()) {
            sb.append(".").append(collectionName);
        }
        sb.append("\n");
    }

    @Override
    public String toString() {
        // Example: "shop" and "orders" with a path printing as /data/orders.json give "shop.orders
        // (/data/orders.json)"; with no collection and no path the result is just "shop".
        return databaseName + (isCollection() ? "." + collectionName : "") + (path == null ? "" : " (" + path + ")");
    }
}
