/*
 * Gives the Edit menu one object to act on. The tree-only constructor adds a focus listener that
 * keeps visibility in step with the tree's focus. A tab's visibility is fixed at construction by
 * whether its control implements DocumentActions. Each command then branches on tab: null sends it
 * to the tree's selection and handler, otherwise to the tab or to the control that holds the
 * display's focus.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * The main window's connection tree as the editor the Edit menu acts on when it, not a tab, holds
 * the focus: Refresh reloads the selected node, Select All selects every node. When the focus is
 * in a tab, the tab is the editor: Select All selects all in its focused part (documents, text).
 */
class ActiveEditor {

	final TreeContextMenu tree;

	/** The active tab's control while the focus is in it; null when the editor is the tree. */
	final Control tab;

	/** Active while the tree holds the focus, or for a tab whose focused document has details. */
	final MenuVisibility visibility = new MenuVisibility();

	ActiveEditor(TreeContextMenu tree, Control tab) {
		this.tree = tree;
		this.tab = tab;
		// For the tree-only constructor tab is null, so this starts false and the focus listener
		// takes over.
		visibility.active = tab instanceof DocumentActions;
	}

	ActiveEditor(TreeContextMenu tree) {
		this(tree, null);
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
		// A tab editor always counts as focused; a disposed tree counts as not focused and is not
		// asked.
		return tab != null || !tree.tree.isDisposed() && tree.tree.isFocusControl();
	}

	Control getControl() {
		return tab != null ? tab : tree.tree;
	}

	/** Reloads the selected database or collection node, or the tab's results. */
	void refreshFocused() {
		// A tab that is not a QueryTarget ignores Refresh.
		if (tab instanceof QueryTarget) {
			((QueryTarget) tab).refresh();
		} else if (tab == null) {
			tree.refreshSelected();
		}
	}

	void selectAll() {
		// Inside a tab, the control holding the display's focus is used; it may be any part of the
		// tab or null, and null or other control types are left alone.
		Control focus = tab == null ? tree.tree : tab.getDisplay().getFocusControl();
		if (focus instanceof Tree) {
			((Tree) focus).selectAll();
		} else if (focus instanceof Table) {
			((Table) focus).selectAll();
		} else if (focus instanceof StyledText) {
			((StyledText) focus).selectAll();
		} else if (focus instanceof Text) {
			((Text) focus).selectAll();
		}
		if (tab != null && (focus instanceof Tree || focus instanceof Table)) {
			// The tab's view reports the new selection, as after a click.
			focus.notifyListeners(SWT.Selection, new Event());
		}
	}

	/**
	 * The selected node's details: a server's status, a database's or collection's statistics,
	 * an index's properties.
	 */
	void showDetails() {
		// A tab shows its details itself or not at all; the tree's selected node is not consulted
		// then.
		if (tab != null) {
			if (tab instanceof DocumentActions) {
				((DocumentActions) tab).showDocumentDetails();
			}
			return;
		}
		ConnectionTreeItem node = tree.getSelectedNode();
		// Other node kinds, and an empty selection, do nothing.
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
