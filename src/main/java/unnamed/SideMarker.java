/*
 * Prepares the source and target comparison trees for display. assignSides walks each whole tree
 * and sets every node's role to SOURCE or TARGET. markSides finds nodes whose side marks them as
 * present on one side only and adds a marked placeholder beside each one. Each placeholder carries
 * the opposite side and is linked to the original as its peer.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

public class SideMarker {

    private final Document2 sourceRoot;
    private final Document2 targetRoot;

    public SideMarker(final Document2 sourceRoot, final Document2 targetRoot) {
        this.sourceRoot = sourceRoot;
        this.targetRoot = targetRoot;
    }

    public Document2 getSourceRoot() {
        return sourceRoot;
    }

    public Document2 getTargetRoot() {
        return targetRoot;
    }

    public void markSides() {
        markSideNodes(sourceRoot, DiffSide.SOURCE_ONLY_SOURCE_SIDE);
        markSideNodes(targetRoot, DiffSide.TARGET_ONLY_TARGET_SIDE);
    }

    private void markSideNodes(final Document2 root, final DiffSide side) {
        final Deque<ComparisonNode> deque = new ArrayDeque<>();
        // Starts from the root nodes, so the Document2 root itself is never checked.
        deque.addAll(root.getRootNodes());
        while (!deque.isEmpty()) {
            final ComparisonNode c = deque.pop();
            // A placeholder is added only when the parent is a Container. The parent's children
            // were queued before this point, so the walk never visits the new placeholder and
            // cannot mark it again.
            if (side.equals(c.getSide())) {
                final ComparisonNode parent = c.getParentLink().getParent();
                if (parent instanceof Container) {
                    final Container p = (Container) parent;
                    // The placeholder keeps the node's name and takes the opposite of its side.
                    final ComparisonNode marker = createSideNode(c, p, c.getName(), c.getSide().getOpposite());
                    p.addChild(marker);
                    c.setPeer(marker);
                    marker.setPeer(c);
                }
            }
            if (c instanceof Container) {
                deque.addAll(((Container) c).getChildren());
            }
        }
    }

    private ComparisonNode createSideNode(final ComparisonNode c, final ComparisonNode p, final String name,
            final DiffSide side) {
        // A container gets an empty EmbeddedDocument as placeholder, while a leaf copies its type
        // and value.
        final ComparisonNode marker = c instanceof Container
                ? new EmbeddedDocument(p, name)
                : new ComparisonNode(p, name, c.getType(), c.getValue());
        marker.setMarked(true);
        marker.setSide(side);
        return marker;
    }

    public void assignSides() {
        assignSide(sourceRoot, EndpointRole.SOURCE);
        assignSide(targetRoot, EndpointRole.TARGET);
    }

    private void assignSide(final Document2 root, final EndpointRole endpoint) {
        final Deque<ComparisonNode> deque = new ArrayDeque<>();
        // Unlike markSideNodes, this walk starts at the root itself, so the Document2 also
        // receives the role.
        deque.push(root);
        while (!deque.isEmpty()) {
            final ComparisonNode cn = deque.pop();
            cn.setRole(endpoint);
            if (cn instanceof Container) {
                deque.addAll(((Container) cn).getChildren());
            }
        }

    }
}
