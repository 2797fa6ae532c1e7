/*
 * Refreshes the tool items' state and the menus whenever a different job tab is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener2 extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	TabSelectionListener2(final MapReduceTab mapReduceTab) {
		super();
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		super.widgetSelected(event);
		// Passing true marks a selected OutputResultTab as active.
		this.mapReduceTab.updateToolItems(true);
	}

}
