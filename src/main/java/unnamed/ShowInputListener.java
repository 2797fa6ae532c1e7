/*
 * Handles a click on the Show Input tool item by asking the selected job tab's pane, when it is an
 * InputResultTab, to show its input collection.
 */
package unnamed;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

class ShowInputListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	ShowInputListener(final MapReduceTab mapReduceTab) {
		super();
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		final CTabItem selItem = this.mapReduceTab.jobTabs.getSelection();
		if (selItem != null) {
			final Control cont = selItem.getControl();
			// Any other pane is ignored, and updateToolItems disables this button while one is
			// selected.
			if (cont instanceof InputResultTab) {

				final InputResultTab pane = (InputResultTab) cont;
				pane.showInputCollection();
			}
		}
	}
}
