/*
 * A JSON object node that keeps its named fields in the Container's children list, in insertion
 * order. It adds single-name lookup, dotted-path lookup and a breadth-first search by name.
 */
package unnamed;

import java.util.List;

/**
 * An object node: named fields in their stored order.
 */
public class EmbeddedDocument extends Container {

    public EmbeddedDocument(String name) {
        super(name, ValueType.OBJECT);
    }

    public EmbeddedDocument(ComparisonNode parent, String name) {
        super(parent, name, ValueType.OBJECT);
    }

    /**
     * Returns the children list itself, not a copy.
     */
    public List<ComparisonNode> getFields() {
        return children;
    }

    public void addField(ComparisonNode field) {
        addChild(field);
    }

    /**
     * Same as addField; both go through addChild.
     */
    public void add(ComparisonNode field) {
        addChild(field);
    }

    /**
     * The first field of that name, or null.
     */
    @Override
    public ComparisonNode getChild(String name) {
        // Linear scan: with duplicate names the earlier field wins. Fields without a name never
        // match, and neither does a null name.
        for( ComparisonNode field : children ) {
            if( field.getName() != null && field.getName().equals(name) ) {
                return field;
            }
        }
        return null;
    }

    /**
     * The field at a dotted path below this object, e.g. "extentFreeList.totalSize", or null.
     * Array elements are named by their index.
     */
    public ComparisonNode getField(String path) {
        // Each dot-separated part is looked up in the node reached so far. For example, "a.0.b"
        // takes field a, then its child named "0", then that child's field b.
        ComparisonNode node = this;
        for( String part : path.split("\\.") ) {
            // The path goes deeper than a leaf reaches, such as "a.b" where a is a string, so
            // there is no match.
            if( !(node instanceof Container) ) {
                return null;
            }
            node = ((Container) node).getChild(part);
            if( node == null ) {
                return null;
            }
        }
        return node;
    }

    /**
     * The first node of that name anywhere below this object, nearer levels first, or null.
     */
    public ComparisonNode findField(String name) {
        // Breadth-first search: every child of one container is checked before any grandchild is
        // queued. So an "x" directly under this object wins over an "x" nested in an earlier
        // field. The name must not be null, since name.equals is called on it.
        java.util.ArrayDeque<Container> queue = new java.util.ArrayDeque<>();
        queue.add(this);
        while( !queue.isEmpty() ) {
            Container container = queue.poll();
            for( ComparisonNode child : container.getChildren() ) {
                if( child != null && name.equals(child.getName()) ) {
                    return child;
                }
            }
            for( ComparisonNode child : container.getChildren() ) {
                if( child instanceof Container ) {
                    queue.add((Container) child);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Gives "{ 1 field }" for one child and "{ 3 fields }" for three; zero gives "{ 0 fields
        // }".
        return "{ " + children.size() + (children.size() == 1 ? " field }" : " fields }");
    }
}
