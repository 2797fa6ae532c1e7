/*
 * Each node adds itself to its parent's children while being constructed, so building a tree means
 * creating nodes from the top down. Every node starts checked (TRUE) and gets a random UUID once.
 * setSelected pushes a state down the subtree, then recomputes each ancestor from its children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A node of a mongodump folder's tree: the folder (server), its databases and their collections,
 * each with a check state and an id of its own.
 */
public abstract class DumpTreeNode {

    private final String name;
    private final DumpTreeNode parent;
    private final String uuid = UUID.randomUUID().toString();
    protected final List<DumpTreeNode> children = new ArrayList<>();
    private TriState selection = TriState.TRUE;

    protected DumpTreeNode(DumpTreeNode parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public DumpTreeNode getParent() {
        return parent;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the live list, so callers see children added later.
     */
    public List<? extends DumpTreeNode> getChildren() {
        return children;
    }

    /**
     * Walks parents up to the root, which must be a DumpServerNode; a root of another type throws
     * ClassCastException.
     */
    public DumpServerNode getServerNode() {
        DumpTreeNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return (DumpServerNode) node;
    }

    public TriState getSelection() {
        return selection;
    }

    /**
     * Checks or unchecks the node and all below it; the nodes above become TRUE, FALSE or PARTIAL
     * as their children are.
     */
    public void setSelected(boolean selected) {
        setSubtree(selected ? TriState.TRUE : TriState.FALSE);
        for (DumpTreeNode node = parent; node != null; node = node.parent) {
            // A database whose two collections are TRUE and FALSE becomes PARTIAL, and so does its
            // server; a PARTIAL child fails both tests, so partial states always carry upward.
            node.selection = node.children.stream().allMatch(c -> c.selection == TriState.TRUE) ? TriState.TRUE
                    : node.children.stream().allMatch(c -> c.selection == TriState.FALSE) ? TriState.FALSE : TriState.PARTIAL;
        }
    }

    private void setSubtree(TriState state) {
        selection = state;
        children.forEach(c -> c.setSubtree(state));
    }

    /**
     * Subclasses may override; DumpCollectionNode adds its database name and file path.
     */
    public void describe(StringBuilder sb) {
        sb.append("\t").append(name).append("\n");
    }

    @Override
    public String toString() {
        return name;
    }
}
