/*
 * Delegates focus loss to QueryPanel.checkQueryChanged, so the comparison runs once the user
 * leaves the skip field.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Leaving the skip field shows whether the query differs from the shown result. */
class SkipFocusListener extends FocusAdapter {

	final QueryPanel panel;

	SkipFocusListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e) {
		panel.checkQueryChanged();
	}
}
