/*
 * Opens the query panel's multi-line editor when its control is selected; only widgetSelected
 * acts, and other events keep SelectionAdapter's empty handling.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the multi-line query editor. */
class OpenQueryEditorListener extends SelectionAdapter {

	final QueryPanel panel;

	OpenQueryEditorListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.openQueryEditor();
	}
}
