/*
 * Focus listener that, when the limit field loses focus, asks its query panel to compare the query
 * with the result on show.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Leaving the limit field shows whether the query differs from the shown result. */
class LimitFocusListener extends FocusAdapter {

	final QueryPanel panel;

	LimitFocusListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e) {
		panel.checkQueryChanged();
	}
}
