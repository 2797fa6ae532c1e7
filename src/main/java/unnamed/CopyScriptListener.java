/*
 * Forwards the menu click to the map-reduce tab's copyToClipboard. The selection event is not
 * read, and the only state is the tab passed in.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copies the map-reduce job to the clipboard. */
class CopyScriptListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	CopyScriptListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.copyToClipboard();
	}
}
