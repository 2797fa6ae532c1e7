/*
 * Opens the document that the selected tree node refers to, using the node's own type and value.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Follow Reference: opens the document the selected DBRef or id points to. */
class FollowReferenceListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	FollowReferenceListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ComparisonNode node = panel.controller.getSelectedNode();
		// Does nothing when no node is selected.
		if (node != null) {
			panel.followReference(node, null, 1, panel.getDatabase(), node.getType(), node.getValue(), null);
		}
	}
}
