/*
 * Forwards the menu click to the query panel's copyQueryToClipboard. The listener keeps only the
 * panel it was built for.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copies the query as a find() call. */
class CopyFindQueryListener extends SelectionAdapter {

	final QueryPanel panel;

	CopyFindQueryListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copyQueryToClipboard();
	}
}
