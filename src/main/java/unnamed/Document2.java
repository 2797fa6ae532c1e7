/*
 * A document node whose children are its fields; its type is fixed to ValueType.DOCUMENT and its
 * id field name is fixed at construction. getId looks that name up among the children.
 * getAttributes flattens the field tree by a recursive depth-first walk, optionally keeping the
 * containers themselves.
 */
package unnamed;

/**
 * A top-level document: an object whose name is the title the views show, e.g.
 * "(1) {_id : ...}", and whose id field (normally "_id") identifies it on the server.
 */
public class Document2 extends EmbeddedDocument {

    /**
     * Set for a document inserted while the page is shown; it is named "(added)" and not numbered.
     */
    public boolean isNew = false;

    private final String idFieldName;

    public Document2() {
        // The no-argument form gives an empty name and the usual _id field.
        this("", "_id");
    }

    public Document2(String name, String idFieldName) {
        super(name);
        this.type = ValueType.DOCUMENT;
        this.idFieldName = idFieldName;
    }

    public String getIdFieldName() {
        return idFieldName;
    }

    /**
     * The id field, or null when the projection left it out.
     */
    public ComparisonNode getId() {
        return getChild(idFieldName);
    }

    /**
     * The top-level fields, where a walk over the document's fields starts.
     */
    public java.util.List<ComparisonNode> getRootNodes() {
        return getChildren();
    }

    /**
     * Every field below the document, depth first; embedded documents and arrays themselves only
     * with containers set. Their getFieldName() is the dotted path, e.g. "indexSizes._id_".
     */
    public java.util.List<ComparisonNode> getAttributes(boolean containers) {
        java.util.List<ComparisonNode> result = new java.util.ArrayList<>();
        collectAttributes(this, containers, result);
        return result;
    }

    /**
     * Each container is listed before its own children, e.g. for {a: 1, b: {c: 2}} containers true
     * gives a, b, c and false gives a, c.
     */
    private static void collectAttributes(Container parent, boolean containers, java.util.List<ComparisonNode> result) {
        for (ComparisonNode child : parent.getChildren()) {
            // Containers are always descended into; the flag only decides whether they are listed
            // as well.
            if (child instanceof Container) {
                if (containers) {
                    result.add(child);
                }
                collectAttributes((Container) child, containers, result);
            } else if (child != null) {
                result.add(child);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
