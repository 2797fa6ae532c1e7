package unnamed;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;

/**
 * The main window's connection tree as the editor the Edit menu acts on when it, not a tab, holds
 * the focus: Refresh reloads the selected node, Select All selects every node.
 */
class ActiveEditor {

	final TreeContextMenu tree;

	/** Active while the tree holds the focus. */
	final MenuVisibility visibility = new MenuVisibility();

	ActiveEditor(TreeContextMenu tree) {
		this.tree = tree;
		tree.tree.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				visibility.active = true;
			}

			@Override
			public void focusLost(FocusEvent e) {
				visibility.active = false;
			}
		});
	}

	MenuVisibility getVisibility() {
		return visibility;
	}

	boolean hasFocus() {
		return !tree.tree.isDisposed() && tree.tree.isFocusControl();
	}

	Control getControl() {
		return tree.tree;
	}

	/** Reloads the selected database or collection node. */
	void refreshFocused() {
		tree.refreshSelected();
	}

	void selectAll() {
		tree.tree.selectAll();
	}

	/**
	 * The selected node's details: a server's status, a database's or collection's statistics,
	 * an index's properties.
	 */
	void showDetails() {
		ConnectionTreeItem node = tree.getSelectedNode();
		if (node instanceof ConnectionNode) {
			tree.handler.openServerStatus();
		} else if (node instanceof DatabaseNode) {
			tree.handler.openDatabaseStats();
		} else if (node instanceof CollectionNode) {
			tree.handler.openCollectionStats();
		} else if (node instanceof IndexNode) {
			tree.handler.openIndexProperties();
		}
	}
}
