/*
 * One restore work unit: an argument list built on ArgumentList with server capabilities, plus the
 * export target path and the collection nodes it covers. From a tree node it derives a "--db"
 * argument and, for a collection node, a "--collection" argument. The other constructors take the
 * options, path and collections directly, and the shortest one uses no collections.
 * forEachCollection, getCollections and describe all walk the same collection list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class WorkUnit extends ArgumentList implements ImportTask {

    protected final ExportTarget path;
    protected final List collections;

    public WorkUnit(final ServerCapabilities serverCapabilities, final DumpTreeNode t, final List collection) {
        super(serverCapabilities, collection);

        // For either node kind, the path comes from the node's server node.
        this.path = t.getServerNode().getPath();

        if (t instanceof DumpDatabaseNode) {

            final String dbName = t.getName();
            // A database node covers all its children; database "shop" with two child collections
            // gives two entries and only "--db shop".
            collections = (List<DumpCollectionNode>) ((DumpDatabaseNode) t).getChildren().stream().collect(Collectors.toList());

            this.add(new CommandArgument("--db", dbName));

        } else if (t instanceof DumpCollectionNode) {

            final String dbName = t.getParent().getName();
            final String collName = t.getName();
            // A collection "orders" in database "shop" gives one entry and the arguments "--db
            // shop" and "--collection orders".
            collections = Collections.singletonList((DumpCollectionNode) t);

            this.add(new CommandArgument("--db", dbName));
            this.add(new CommandArgument("--collection", collName));

        } else {
            // Any other node kind is rejected before the collections field is set.
            throw new IllegalArgumentException("treeNode");
        }
    }

    public WorkUnit(final ServerCapabilities serverCapabilities, final List mongodumpOptions, final ExportTarget targetPath, final List collections) {
        super(serverCapabilities, mongodumpOptions);
        this.path = targetPath;
        this.collections = collections;
        org.pmw.tinylog.Logger.debug("new WorkUnit. Path:{0},  FULL SERVER", path);
    }

    public WorkUnit(final ServerCapabilities serverCapabilities, final List mongodumpOptions, final ExportTarget targetPath) {
        this(serverCapabilities, mongodumpOptions, targetPath, Collections.emptyList());
    }

    public ExportTarget getPath() {
        return this.path;
    }

    public void forEachCollection(final CollectionVisitor cons) {
        collections.forEach((Consumer<DumpCollectionNode>) (DumpCollectionNode t) -> {

            // The visitor receives the database UUID, the collection UUID, the database name and
            // the collection name, in that order.
            final String collName = t.getUuid();
            final String dbUuid = t.getParent().getUuid();
            final String dbName = t.getParent().getName();

            cons.accept(dbUuid, collName, dbName, t.getName());
        });
    }

    @Override
    public List getCollections() {
        return collections;
    }

    @Override
    public void describe(final StringBuilder sb) {
        collections.forEach((Consumer<DumpCollectionNode>) (DumpCollectionNode t) -> t.describe(sb));
        sb.append("\n\twith mongodump options: ");
        // Each argument is printed through its string form, followed by a space.
        this.forEach((arg) -> {
            sb.append(arg);
            sb.append(" ");
        });
        sb.append("\n\n\n");
    }
}
