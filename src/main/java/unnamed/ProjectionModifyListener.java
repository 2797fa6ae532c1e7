/*
 * On each edit of the projection text, calls the panel's change check; unlike the query listener,
 * it stores no text.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Follows edits of the projection field. */
class ProjectionModifyListener implements ModifyListener {

	final QueryPanel panel;

	ProjectionModifyListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		panel.checkQueryChanged();
	}
}
