/*
 * Forwards a selection to the map-reduce tab's saveScriptAs; choosing the file and writing it are
 * left to the tab.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Saves the map-reduce job to a file the user chooses. */
class SaveAsMenuItemListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	SaveAsMenuItemListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.saveScriptAs();
	}
}
