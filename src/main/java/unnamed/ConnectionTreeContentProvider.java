/*
 * Feeds a JFace tree viewer. The top elements are the items of a List input, while children,
 * parent and has-children come from ConnectionTreeItem. Any other element has no children and no
 * parent.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The connection tree's content: the input is the list of connection nodes; each node gives its
 * own children, and reads them when first shown.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		// Any input that is not a List shows an empty tree.
		return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
	}

	/** Asked when the node shows its children: a node not read yet starts reading them. */
	@Override
	public Object[] getChildren(Object element) {
		if (!(element instanceof ConnectionTreeItem)) {
			return new Object[0];
		}
		ConnectionTreeItem node = (ConnectionTreeItem) element;
		// expanded runs before the children are listed, so the first read starts, and the list
		// returned is what is known now.
		node.expanded();
		return node.getChildNodes().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof ConnectionTreeItem ? ((ConnectionTreeItem) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof ConnectionTreeItem && ((ConnectionTreeItem) element).mayHaveChildren();
	}
}
