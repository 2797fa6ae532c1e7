/*
 * A selection listener that collapses every node selected in the panel's tree view, not only the
 * first one.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Collapses the selected node. */
class CollapseListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CollapseListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Object node : panel.controller.getSelectedValues()) {
			panel.controller.getTreeView().getTreeViewer().setExpandedState(node, false);
		}
	}
}
