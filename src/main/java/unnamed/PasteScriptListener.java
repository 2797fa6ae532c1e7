/*
 * Selecting the control asks the map-reduce tab to replace its job from the clipboard through
 * pasteFromClipboard; all the work is the tab's.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Replaces the map-reduce job with one from the clipboard. */
class PasteScriptListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	PasteScriptListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.pasteFromClipboard();
	}
}
