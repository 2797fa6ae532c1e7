/*
 * Selection handler that makes the results panel refresh its selected document, which the panel
 * finds itself; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Refresh Document. */
class RefreshDocumentListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RefreshDocumentListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.refreshSelectedDocument();
	}
}
