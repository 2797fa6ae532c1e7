package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the last page. */
class LastPageListener extends SelectionAdapter {

	final QueryPanel panel;

	LastPageListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.goToLastPage();
	}
}
