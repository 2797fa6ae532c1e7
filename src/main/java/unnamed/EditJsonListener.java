/*
 * Forwards any selection to the results panel's editDocumentJson; any panel derived from
 * ResultsPanelBase2 can be given.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Edit Document (JSON). */
class EditJsonListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	EditJsonListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.editDocumentJson();
	}
}
