/*
 * Disposes every result tab of a map-reduce tab and then refreshes its tool items.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Closes all result tabs of the map-reduce job. */
class ClearResultTabsListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	ClearResultTabsListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// getItems returns an array taken before the loop, so disposing items during the loop
		// skips none of them.
		for (final org.eclipse.swt.custom.CTabItem item : mapReduceTab.resultTabs.getItems()) {
			item.dispose();
		}
		// Runs after the tabs are gone, so the tool items are updated against the emptied folder.
		mapReduceTab.updateToolItems(true);
	}
}
