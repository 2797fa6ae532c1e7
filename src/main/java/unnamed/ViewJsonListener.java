/*
 * On selection, calls the results panel's viewDocumentJsonDialog, the same entry point
 * ViewDocumentListener calls on a QueryPanel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** View Document (JSON). */
class ViewJsonListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	ViewJsonListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.viewDocumentJsonDialog();
	}
}
