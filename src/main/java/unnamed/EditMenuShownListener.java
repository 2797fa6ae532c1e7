/*
 * Adapts a shared edit menu to whichever panel is found under owner.parent. On open it shows the
 * view-mode, navigation, paste, import, export and close items, syncs the tree, table and JSON
 * selection from the panel, and enables four action items from the panel's selection info; on
 * close it hides part of that set again. Lookups are tried in a fixed order: text editor,
 * operations panel, aggregation, shell panel.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class EditMenuShownListener extends MenuAdapter {

	final Menu editMenu;
	final MenuItem firstItem;
	final MenuItem secondItem;
	final MenuItem thirdItem;
	final MenuItem fourthItem;
	final EditorContext owner;

	EditMenuShownListener(EditorContext owner, Menu editMenu, MenuItem firstItem, MenuItem secondItem,
			MenuItem thirdItem, MenuItem fourthItem) {
		this.owner = owner;
		this.editMenu = editMenu;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.thirdItem = thirdItem;
		this.fourthItem = fourthItem;
	}

	@Override
	public void menuShown(MenuEvent evt) {
		// Ten owner items are made visible on every open; menuHidden hides six of them, and back,
		// forward, export and import are not in its list.
		EditorContext.showMenuItems(editMenu, true, new Object[] { owner.viewSeparator, owner.treeViewItem,
				owner.tableViewItem, owner.jsonViewItem, owner.backItem, owner.forwardItem, owner.pasteItem,
				owner.exportItem, owner.importItem, owner.closeItem });
		TextEditorPart textEditor = owner.editors.findTextEditor(owner.parent);
		CurrentOperationsPanel operationsPanel = owner.editors.findOperationsPanel(owner.parent);
		AggregationComposite aggregation = owner.editors.findAggregation(owner.parent);
		ShellPanel shellPanel = owner.editors.findShellPanel(owner.parent);
		// menuContext stays null unless a text editor or operations panel is found, and the
		// enabling code below reads it only in those two cases.
		MenuContext menuContext = null;
		boolean hasDocument = false;
		if (textEditor != null) {
			menuContext = textEditor.getSelectionInfo();
			hasDocument = textEditor.hasDocumentId();
			// The view items mirror the panel's current mode; for an aggregation or shell panel
			// this happens only when it holds a results panel.
			owner.treeViewItem.setSelection(textEditor.isTreeViewSelected());
			owner.tableViewItem.setSelection(textEditor.isTableViewSelected());
			owner.jsonViewItem.setSelection(textEditor.isJsonViewSelected());
		} else if (operationsPanel != null) {
			menuContext = operationsPanel.getSelectionInfo();
		} else if (aggregation != null) {
			ResultsPanelBase2 resultsPanel = aggregation.getResults();
			if (resultsPanel != null) {
				owner.treeViewItem.setSelection(resultsPanel.isTreeViewSelected());
				owner.tableViewItem.setSelection(resultsPanel.isTableViewSelected());
				owner.jsonViewItem.setSelection(resultsPanel.isJsonViewSelected());
			}
		} else if (shellPanel != null) {
			ResultsPanelBase2 resultsPanel = shellPanel.getActiveResult();
			if (resultsPanel != null) {
				owner.treeViewItem.setSelection(resultsPanel.isTreeViewSelected());
				owner.tableViewItem.setSelection(resultsPanel.isTableViewSelected());
				owner.jsonViewItem.setSelection(resultsPanel.isJsonViewSelected());
			}
		}
		firstItem.setAccelerator(SWT.MOD1 | SWT.SHIFT | 'R');
		if (textEditor != null) {
			// Needs both the canRefresh flag and a document id, and applies only to text editors.
			// Example: an operations panel whose selection has canRefresh true still leaves this
			// item disabled.
			firstItem.setEnabled(menuContext.canRefresh && hasDocument);
		} else {
			firstItem.setEnabled(false);
		}
		// Enter, Shift+Enter and Backspace bind the items whose flags come from canOpen, canEdit
		// and canDelete.
		secondItem.setAccelerator(SWT.CR);
		thirdItem.setAccelerator(SWT.SHIFT | SWT.CR);
		fourthItem.setAccelerator(SWT.BS);
		// With neither a text editor nor an operations panel there is no menuContext, so the item
		// is disabled instead of read from it.
		if ((textEditor == null) && (operationsPanel == null)) {
			secondItem.setEnabled(false);
		} else {
			secondItem.setEnabled(menuContext.canOpen);
		}
		if ((textEditor == null) && (operationsPanel == null)) {
			thirdItem.setEnabled(false);
		} else {
			thirdItem.setEnabled(menuContext.canEdit);
		}
		if ((textEditor == null) && (operationsPanel == null)) {
			fourthItem.setEnabled(false);
		} else {
			fourthItem.setEnabled(menuContext.canDelete);
		}
		owner.backItem.setAccelerator(SWT.CTRL | SWT.PAGE_DOWN);
		owner.forwardItem.setAccelerator(SWT.CTRL | SWT.PAGE_UP);
	}

	@Override
	public void menuHidden(MenuEvent evt) {
		EditorContext.hideMenuItems(editMenu, new Object[] { owner.viewSeparator, owner.treeViewItem,
				owner.tableViewItem, owner.jsonViewItem, owner.pasteItem, owner.closeItem });
	}
}
