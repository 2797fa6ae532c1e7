/*
 * Focus handler that refreshes the MapReduceTab's menus whenever a result tab gains focus.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** The result tabs taking the focus bring the menus up to date. */
class ResultTabFocusListener extends FocusAdapter {

	final MapReduceTab mapReduceTab;

	ResultTabFocusListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void focusGained(final FocusEvent event) {
		mapReduceTab.refreshMenus();
	}
}
