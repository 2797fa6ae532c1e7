/*
 * On each edit, copies the query text into the panel, clears its loaded flag and then calls the
 * change check, in that order, so the check sees the new text.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Follows edits of the query field. */
class QueryModifyListener implements ModifyListener {

	final QueryPanel panel;

	QueryModifyListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		panel.queryJson = panel.queryText.getText();
		panel.queryJsonLoaded = false;
		panel.checkQueryChanged();
	}
}
