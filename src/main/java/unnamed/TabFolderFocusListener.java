/*
 * Focus on the job tab folder calls updateToolItems with true; the event itself is ignored, so
 * every focus gain refreshes the items.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** The job tabs taking the focus activate the selected tab and bring the menus up to date. */
class TabFolderFocusListener extends FocusAdapter {

	final MapReduceTab mapReduceTab;

	TabFolderFocusListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void focusGained(final FocusEvent event) {
		mapReduceTab.updateToolItems(true);
	}
}
