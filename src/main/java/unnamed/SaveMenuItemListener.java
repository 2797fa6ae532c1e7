/*
 * Forwards a selection to the map-reduce tab's saveScript, the same call the save button's button
 * part makes.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Saves the map-reduce job to its file. */
class SaveMenuItemListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	SaveMenuItemListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.saveScript();
	}
}
