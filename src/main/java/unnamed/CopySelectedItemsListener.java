/*
 * Forwards the menu click to the results panel's copySelection with VALUE_AS_TEXT, the same kind
 * the Copy Value As Text items request.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copy Selected Items. */
class CopySelectedItemsListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CopySelectedItemsListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.VALUE_AS_TEXT);
	}
}
