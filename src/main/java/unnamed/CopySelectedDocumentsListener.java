/*
 * Forwards the menu click to copyDocuments of the results panel given at construction. The event's
 * details are not used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copy Selected Documents. */
class CopySelectedDocumentsListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CopySelectedDocumentsListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copyDocuments();
	}
}
