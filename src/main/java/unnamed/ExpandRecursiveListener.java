/*
 * Expands each selected node in the results tree along with its whole subtree.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Expands the selected node and everything below it. */
class ExpandRecursiveListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	ExpandRecursiveListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Object node : panel.controller.getSelectedValues()) {
			// ALL_LEVELS expands every descendant, not just the direct children.
			panel.controller.getTreeView().getTreeViewer().expandToLevel(node, org.eclipse.jface.viewers.AbstractTreeViewer.ALL_LEVELS);
		}
	}
}
