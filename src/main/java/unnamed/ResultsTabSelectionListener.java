/*
 * On a tab switch, makes the chosen tab's ResultsPanelBase2 the view's current results, then
 * updates the parent editor's menus.
 */
package unnamed;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The selected result tab becomes the editor's current results, which the menus act on. */
class ResultsTabSelectionListener extends SelectionAdapter {

	final AggregationComposite view;

	ResultsTabSelectionListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CTabItem item = (CTabItem) e.item;
		// A tab holding some other control leaves the previous results in place, but the menus are
		// still updated.
		if (item.getControl() instanceof ResultsPanelBase2) {
			view.results = (ResultsPanelBase2) item.getControl();
		}
		view.parentEditor.updateMenus(view.getShell());
	}
}
