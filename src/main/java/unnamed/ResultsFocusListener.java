/*
 * Focus handler that updates the aggregation editor's menus for the view's shell when a result tab
 * gains focus.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** The result tabs taking the focus bring the menus up to date. */
class ResultsFocusListener extends FocusAdapter {

	final AggregationComposite view;

	ResultsFocusListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void focusGained(FocusEvent e) {
		view.parentEditor.updateMenus(view.getShell());
	}
}
