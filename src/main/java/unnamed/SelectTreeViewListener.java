/*
 * Switches the first results panel found under owner.parent to tree view, and marks only the tree
 * menu item as selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectTreeViewListener extends SelectionAdapter {

	final EditorContext owner;

	SelectTreeViewListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		// Lookup order is text editor, operations panel, aggregation results, then the shell
		// panel's active result; each step runs only while panel is still null.
		ResultsPanelBase2 panel = owner.editors.findTextEditor(owner.parent);
		if (panel == null) {
			panel = owner.editors.findOperationsPanel(owner.parent);
		}
		if (panel == null) {
			AggregationComposite aggregation = owner.editors.findAggregation(owner.parent);
			if (aggregation != null) {
				panel = aggregation.getResults();
			}
		}
		if (panel == null) {
			ShellPanel shellPanel = owner.editors.findShellPanel(owner.parent);
			if (shellPanel != null) {
				panel = shellPanel.getActiveResult();
			}
		}
		// The menu items change only if selectTreeView returns true, so a refused switch keeps the
		// previous radio state.
		if ((panel != null) && panel.selectTreeView()) {
			owner.treeViewItem.setSelection(true);
			owner.tableViewItem.setSelection(false);
			owner.jsonViewItem.setSelection(false);
		}
	}
}
