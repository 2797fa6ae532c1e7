/*
 * Selection handler that calls deleteDocument on the results panel, which works out itself which
 * document is meant.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Remove Document. */
class RemoveDocumentListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RemoveDocumentListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.deleteDocument();
	}
}
