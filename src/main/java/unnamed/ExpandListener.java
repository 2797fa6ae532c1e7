/*
 * Expands each selected node in the results tree by one level.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Expands the selected node. */
class ExpandListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	ExpandListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Object node : panel.controller.getSelectedValues()) {
			// Opens only the node's own children; deeper levels keep their current state.
			panel.controller.getTreeView().getTreeViewer().setExpandedState(node, true);
		}
	}
}
