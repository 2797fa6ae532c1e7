/*
 * A leaf of the dump tree that keeps its DumpEntry and is named after the entry's collection.
 */
package unnamed;

/**
 * A collection's data file in a mongodump folder.
 */
public class DumpCollectionNode extends DumpTreeNode {

    private final DumpEntry entry;

    public DumpCollectionNode(DumpDatabaseNode database, DumpEntry entry) {
        super(database, entry.getCollectionName());
        this.entry = entry;
    }

    public DumpEntry getEntry() {
        return entry;
    }

    /**
     * Writes one line: a tab, database.collection, and the entry's path in brackets, the database
     * name taken from the parent node.
     */
    @Override
    public void describe(StringBuilder sb) {
        sb.append("\t").append(getParent().getName()).append(".").append(getName()).append(" (").append(entry.getPath()).append(")\n");
    }
}
