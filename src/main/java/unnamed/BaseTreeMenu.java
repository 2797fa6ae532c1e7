/*
 * Builds a bordered, scrolling tree whose viewer takes the roots list of ConnectionNode objects as
 * input, with a context menu that fillMenu rebuilds each time it opens. addConnection gives the
 * connection a refresher, so later refresh requests find the matching database or collection node;
 * nodes call update after reading to show their new children. Selection helpers map tree items
 * back to ConnectionTreeItem nodes, and resetView and zoomIn refresh the selected node or its
 * connection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Hosts the connection tree: the SWT tree, its viewer over the connection nodes and the context
 * menu that subclasses fill each time it shows. Expanding a node reads its children the first
 * time.
 */
public class BaseTreeMenu {

	protected final Tree tree;

	protected final TreeViewer viewer;

	protected final Menu menu;

	/** The root nodes, one for each open connection, in the order they were added. */
	protected final List<ConnectionNode> roots = new ArrayList<>();

	public BaseTreeMenu(Composite parent) {
		// getStyle is called from the constructor, so an override must not rely on subclass
		// fields, which are still unset at that point.
		tree = new Tree(parent, getStyle());
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new ConnectionTreeContentProvider());
		viewer.setLabelProvider(new ConnectionTreeLabelProvider());
		viewer.setInput(roots);
		viewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Only ConnectionTreeItem elements are told, which lets each node read its
				// children when first expanded.
				if (event.getElement() instanceof ConnectionTreeItem) {
					((ConnectionTreeItem) event.getElement()).expanded();
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});

		menu = new Menu(tree);
		tree.setMenu(menu);
		// Filling on menuShown builds the items for the selection at the moment the menu opens.
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				fillMenu();
			}
		});
	}

	protected int getStyle() {
		return SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
	}

	/** Refills the context menu for the current selection; the plain tree has none. */
	protected void fillMenu() {
	}

	public Tree getTree() {
		return tree;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/** Adds the connection as a root node and starts reading its databases. */
	public ConnectionNode addConnection(DatabaseConnection connection) {
		ConnectionNode node = new ConnectionNode(connection, this);
		roots.add(node);
		// The refresher lets the connection ask the tree to reread a database or collection it
		// changed, without holding the tree itself.
		connection.setRefresher((database, collection) -> refresh(connection, database, collection));
		// The viewer is refreshed before load, so the node shows before its databases arrive.
		viewer.refresh();
		node.load();
		return node;
	}

	/** Takes the connection's node, and all below it, out of the tree. */
	public void removeConnection(DatabaseConnection connection) {
		ConnectionNode node = findConnection(connection);
		// A connection with no node is ignored.
		if (node != null) {
			roots.remove(node);
			// The tree may already be gone while connections close, so the viewer is refreshed
			// only while it exists.
			if (!tree.isDisposed()) {
				viewer.refresh();
			}
		}
	}

	public ConnectionNode findConnection(DatabaseConnection connection) {
		for (ConnectionNode node : roots) {
			// Matches by identity, not equals, so only the very same connection object is found.
			if (node.getConnection() == connection) {
				return node;
			}
		}
		return null;
	}

	public List<ConnectionNode> getConnections() {
		return roots;
	}

	/**
	 * Reads again what the connection shows of the database (its collections) or, with a
	 * collection, of the collection (its indexes). A database not shown yet is read first.
	 */
	void refresh(DatabaseConnection connection, String database, String collection) {
		if (tree.isDisposed()) {
			return;
		}
		ConnectionNode root = findConnection(connection);
		if (root == null) {
			return;
		}
		DatabaseNode databaseNode = root.findDatabase(database);
		// A database the tree does not know yet means the connection's list is old, so the whole
		// connection is read again.
		if (databaseNode == null) {
			root.refresh();
			return;
		}
		CollectionNode collectionNode = collection == null ? null : databaseNode.getCollection(collection);
		// A collection that is null or not found falls back to rereading the whole database.
		if (collectionNode != null) {
			collectionNode.refresh();
		} else {
			databaseNode.refresh();
		}
	}

	/**
	 * Shows the node's new children and label; expands it if asked. A context menu open meanwhile
	 * (shown while the node was still being read) is filled again for what is known now.
	 */
	void update(ConnectionTreeItem node, boolean expand) {
		if (tree.isDisposed()) {
			return;
		}
		// The true argument refreshes labels too, not just the node's children.
		viewer.refresh(node, true);
		if (expand) {
			viewer.setExpandedState(node, true);
		}
		// Refilling an open menu replaces items that were built while the node was still loading.
		if (menu.isVisible()) {
			fillMenu();
		}
	}

	void showError(String title, String message) {
		if (!tree.isDisposed()) {
			Dialogs.openError(tree.getShell(), title, message);
		}
	}

	/** The first selected node, or null. */
	public ConnectionTreeItem getSelectedNode() {
		TreeItem[] selected = tree.getSelection();
		// Only the first selected item is looked at; an empty selection or an item holding other
		// data gives null.
		if (selected.length == 0 || !(selected[0].getData() instanceof ConnectionTreeItem)) {
			return null;
		}
		return (ConnectionTreeItem) selected[0].getData();
	}

	/** The selected nodes, in the tree's selection order. */
	public List<ConnectionTreeItem> getSelectedNodes() {
		List<ConnectionTreeItem> result = new ArrayList<>();
		for (TreeItem item : tree.getSelection()) {
			// Items holding other data are skipped, so the list may be shorter than the selection.
			if (item.getData() instanceof ConnectionTreeItem) {
				result.add((ConnectionTreeItem) item.getData());
			}
		}
		return result;
	}

	/** Selects the node and shows it. */
	public void select(ConnectionTreeItem node) {
		// The true argument makes the viewer scroll and expand as needed to reveal the node.
		viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(node), true);
	}

	/** Refresh Selected Item: reads the selected node's children again. */
	public void resetView() {
		ConnectionTreeItem node = getSelectedNode();
		if (node != null) {
			node.refresh();
		}
	}

	/** Refresh of a connection: reads its databases again. */
	public void zoomIn() {
		ConnectionTreeItem node = getSelectedNode();
		// Walks up from the selection: a collection under a database under a connection stops at
		// the ConnectionNode; a node with none above it gives null and nothing is refreshed.
		while (node != null && !(node instanceof ConnectionNode)) {
			node = node.getParent();
		}
		if (node != null) {
			node.refresh();
		}
	}
}
