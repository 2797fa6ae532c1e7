/*
 * Models each node of a document tree as a name, a BSON type, a value and a parent link. It
 * answers tree questions by walking the parent chain upward until it reaches a Document2: the
 * node's dotted path, its document, and whether it is top-level, an array element or the
 * document's _id. The same nodes carry comparison state (a side, a peer in the other document, a
 * placeholder flag and a role), which is set through mark, markOnly and linkTo. Display goes
 * through toString, where a value supplier, when set, replaces the stored value's text. Parent
 * links come from the constructor or the package-private setParent, and every upward walk relies
 * on them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * One field or array element of a document tree: a name, a BSON type and a value. Objects and
 * arrays are the Container subclasses EmbeddedDocument and ArrayField; the top-level document is
 * a Document2.
 */
public class ComparisonNode {

    protected String name;
    protected ValueType type;
    protected Object value;
    protected ComparisonNode parent;
    /**
     * When set, toString returns its text instead of the value's.
     */
    private Supplier<String> valueSupplier;
    private DisplayOverride displayOverride;
    private ComparisonNode sourceField;
    private Object userData;

    public ComparisonNode(String name, ValueType type) {
        this.name = name;
        this.type = type;
    }

    public ComparisonNode(String name, ValueType type, Object value) {
        this(name, type);
        this.value = value;
    }

    public ComparisonNode(ComparisonNode parent, String name, ValueType type, Object value) {
        this(name, type, value);
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ValueType getType() {
        return type;
    }

    public void setType(ValueType type) {
        this.type = type;
    }

    public ComparisonNode getParent() {
        return parent;
    }

    /**
     * Package-private, so only classes in this package can reattach a node and change the chain
     * that getPath and getDocument walk.
     */
    void setParent(ComparisonNode parent) {
        this.parent = parent;
    }

    /**
     * Display text for the value in place of the stored value; the value itself is not changed.
     */
    public void setValueSupplier(Supplier<String> valueSupplier) {
        this.valueSupplier = valueSupplier;
    }

    public DisplayOverride getDisplayOverride() {
        return displayOverride;
    }

    public ComparisonNode getSourceField() {
        return sourceField;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public boolean hasChildren() {
        return false;
    }

    /**
     * The names from the top-level field down to this node, without the document itself; an
     * array element is named by its index. Its text is the dotted path, e.g. "items.0.name".
     */
    public List<String> getPath() {
        // The anonymous subclass changes only toString, which joins the names with dots; otherwise
        // it behaves as an ordinary ArrayList.
        List<String> path = new ArrayList<String>() {
            @Override
            public String toString() {
                return String.join(".", this);
            }
        };
        // Names are collected from this node upward, stopping before the Document2, and then
        // reversed. A field "name" inside element "0" of array "items" collects [name, 0, items]
        // and yields "items.0.name". A document itself yields an empty path, and a detached chain
        // collects every ancestor up to its root.
        for( ComparisonNode node = this; node != null && !(node instanceof Document2); node = node.parent ) {
            path.add(node.name);
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * The dotted path of this field, as field filters name it.
     */
    public String getFieldName() {
        return getPath().toString();
    }

    /**
     * The document this node belongs to (itself for a document), or null for a detached node.
     */
    public Document2 getDocument() {
        ComparisonNode node = this;
        // The walk ends on the first Document2 or runs off the top as null, so the cast below
        // always sees either a Document2 or null.
        while( node != null && !(node instanceof Document2) ) {
            node = node.parent;
        }
        return (Document2) node;
    }

    public boolean isTopLevel() {
        return parent instanceof Document2;
    }

    /**
     * Whether this is an array element: Remove on one takes it out of its array, while a field of
     * an object is removed as a field.
     */
    public boolean isArrayElement() {
        return parent instanceof ArrayField;
    }

    /**
     * The document's own _id field: it identifies the document and is never edited as a value.
     */
    public boolean isDocumentId() {
        // Only a direct child of the document can be its _id, so a nested field with the same name
        // never counts.
        return isTopLevel() && name != null && name.equals(((Document2) parent).getIdFieldName());
    }

    /**
     * The _id node of the document holding this node, or null when the projection left it out.
     */
    public ComparisonNode getIdField() {
        Document2 doc = getDocument();
        return doc == null ? null : doc.getId();
    }

    /**
     * The _id value of the document holding this node, or null when it has none.
     */
    public Object idValueOf(QueryRenderer formatter) {
        ComparisonNode id = getIdField();
        // The formatter turns the _id node into a plain value. A missing _id gives null without
        // calling the formatter.
        return id == null ? null : formatter.extractValue(id);
    }

    /* Comparison marks (compare area): how this node differs, on which side it is shown and its
     * counterpart in the other document. */

    private DiffSide side;
    private ComparisonNode peer;
    private boolean marked;
    private EndpointRole role;

    public DiffSide getSide() {
        return side;
    }

    public void setSide(DiffSide side) {
        this.side = side;
    }

    /** Marks this node alone, e.g. a field whose value differs from its counterpart's. */
    public void mark(DiffSide side) {
        this.side = side;
    }

    /** Marks this node and everything below it, e.g. a field that only one side has. */
    public void markOnly(DiffSide side) {
        // Sets the side on this node and then, for a Container, recursively on every descendant,
        // so a whole subtree shows as one side's. mark, by contrast, leaves the children
        // untouched.
        this.side = side;
        if( this instanceof Container ) {
            for( ComparisonNode child : ((Container) this).getChildren() ) {
                child.markOnly(side);
            }
        }
    }

    /** Links this node to its counterpart in the other document. */
    public void linkTo(ComparisonNode other) {
        this.peer = other;
    }

    public ComparisonNode getPeer() {
        return peer;
    }

    public void setPeer(ComparisonNode peer) {
        this.peer = peer;
    }

    /** True for a placeholder that stands for a node of the other side. */
    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public EndpointRole getRole() {
        return role;
    }

    public void setRole(EndpointRole role) {
        this.role = role;
    }

    /** The way to this node's parent's counterpart in the other document. */
    public ParentLink getParentLink() {
        return new ParentLink(parent);
    }

    /** A node's parent as seen from the other document: the parent's counterpart, if linked. */
    public static final class ParentLink {
        private final ComparisonNode parent;

        ParentLink(ComparisonNode parent) {
            this.parent = parent;
        }

        public ComparisonNode getParent() {
            // With no parent the result is null. With a parent that has no peer, the result is the
            // parent itself, in the same document.
            return parent == null || parent.peer == null ? parent : parent.peer;
        }
    }

    /** The text a tree shows for this node: its name. */
    public String getLabel() {
        return name == null ? "" : name;
    }

    @Override
    public String toString() {
        // A supplier takes precedence over the value; without one, a null value prints as "null".
        if( valueSupplier != null ) {
            return valueSupplier.get();
        }
        return String.valueOf(value);
    }
}
