/*
 * Forwards a selection of the menu item to the results panel's paste, which does all the work;
 * default selection is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Paste Document(s). */
class PasteDocumentsListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	PasteDocumentsListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.paste();
	}
}
