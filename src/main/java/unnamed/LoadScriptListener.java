/*
 * Selection listener whose only work is calling openScript on the map-reduce tab it was built for,
 * so all file handling stays in that tab.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Loads a map-reduce job from a file. */
class LoadScriptListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	LoadScriptListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.openScript();
	}
}
