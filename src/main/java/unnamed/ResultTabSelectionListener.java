/*
 * Selection handler that refreshes the MapReduceTab's menus each time a different result tab is
 * selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Brings the menus up to date for the selected result tab. */
class ResultTabSelectionListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	ResultTabSelectionListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.refreshMenus();
	}
}
