/*
 * Selection listener that asks the results panel it was given to show its previous page; it keeps
 * no state of its own.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the previous page. */
class PrevPageSelectionListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	PrevPageSelectionListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.showPreviousPage();
	}
}
