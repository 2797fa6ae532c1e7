/*
 * Passes each button press to the panel's showNextPage, with no checks of its own.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the next page. */
class NextPageSelectionListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	NextPageSelectionListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.showNextPage();
	}
}
