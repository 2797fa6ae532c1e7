/*
 * Selection handler that calls removeDocuments(false) on the results panel; the panel decides what
 * the false flag means.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Remove Dialog. */
class RemoveDialogListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RemoveDialogListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.removeDocuments(false);
	}
}
