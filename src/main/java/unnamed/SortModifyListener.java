/*
 * Every text change in the sort field makes the query panel compare its inputs with the shown
 * query again.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Follows edits of the sort field. */
class SortModifyListener implements ModifyListener {

	final QueryPanel panel;

	SortModifyListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		panel.checkQueryChanged();
	}
}
