/*
 * Maps the nav bar combo's selected index to one of the panel's three views, reading the index at
 * the moment of each selection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Switches to the view chosen in the nav bar combo (tree, table, JSON). */
class ViewSelectionListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	ViewSelectionListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		switch (panel.viewSelector.getSelectionIndex()) {
		case 1:
			panel.selectTableView();
			break;
		case 2:
			panel.selectJsonView();
			break;
		// Every other index falls back to the tree, including -1, which SWT returns when nothing
		// is selected.
		default:
			panel.selectTreeView();
		}
	}
}
