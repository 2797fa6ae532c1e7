/*
 * The middle tree level; the superclass links it under its server node.
 */
package unnamed;

/**
 * A database folder of a mongodump folder.
 */
public class DumpDatabaseNode extends DumpTreeNode {

    public DumpDatabaseNode(DumpServerNode server, String name) {
        super(server, name);
    }
}
