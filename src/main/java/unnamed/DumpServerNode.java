/*
 * The root node: it has no parent and is named by String.valueOf of its export target, so a null
 * target shows as "null".
 */
package unnamed;

/**
 * The top of a dump tree: the mongodump folder.
 */
public class DumpServerNode extends DumpTreeNode {

    private final ExportTarget path;

    public DumpServerNode(ExportTarget path) {
        super(null, String.valueOf(path));
        this.path = path;
    }

    public ExportTarget getPath() {
        return path;
    }
}
