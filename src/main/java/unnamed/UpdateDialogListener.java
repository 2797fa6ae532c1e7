/*
 * Calls updateDocuments(false) on the results panel whenever the widget it is registered on is
 * selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Update Dialog. */
class UpdateDialogListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	UpdateDialogListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.updateDocuments(false);
	}
}
