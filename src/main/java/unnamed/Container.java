/*
 * Base for nodes with children, kept in one list in insertion order. addChild sets the child's
 * parent before adding it, and removeChild only drops it from the list. The two detach methods
 * remove nothing: they pick which node a view should select after a removal, following the order
 * that view shows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A node holding other nodes: an object (EmbeddedDocument) or an array (ArrayField). The
 * children keep their insertion order.
 */
public abstract class Container extends ComparisonNode {

    protected final List<ComparisonNode> children = new ArrayList<>();

    protected Container(String name, ValueType type) {
        super(name, type);
    }

    protected Container(ComparisonNode parent, String name, ValueType type) {
        super(parent, name, type, null);
    }

    public List<ComparisonNode> getChildren() {
        return children;
    }

    /**
     * The child of that name (an array names its elements by index), or null.
     */
    public abstract ComparisonNode getChild(String name);

    public boolean hasChild(String name) {
        return getChild(name) != null;
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public void addChild(ComparisonNode child) {
        child.setParent(this);
        children.add(child);
    }

    public void removeChild(ComparisonNode child) {
        // Leaves the child's parent link as it was.
        children.remove(child);
    }

    /**
     * The node to select once the child is gone, among the children in their natural order: the
     * next one, else the previous one, else this container. The child itself stays in place.
     */
    public ComparisonNode detachOriginal(ComparisonNode child) {
        return neighbourOf(children, child);
    }

    /**
     * As detachOriginal, among the children in the order a view sorted by name shows them.
     */
    public ComparisonNode detachAsCopy(ComparisonNode child) {
        List<ComparisonNode> sorted = new ArrayList<>(children);
        // Null names sort as empty, so they come first; sorting a copy leaves the children's own
        // order as it was.
        sorted.sort(Comparator.comparing(node -> node.getName() == null ? "" : node.getName()));
        return neighbourOf(sorted, child);
    }

    private ComparisonNode neighbourOf(List<ComparisonNode> order, ComparisonNode child) {
        // A child not in the list gives this container.
        int index = order.indexOf(child);
        if( index < 0 ) {
            return this;
        }
        // E.g. children a, b, c: for b the next one, c; for c the previous one, b; for an only
        // child, this container.
        if( index + 1 < order.size() ) {
            return order.get(index + 1);
        }
        if( index > 0 ) {
            return order.get(index - 1);
        }
        return this;
    }
}
