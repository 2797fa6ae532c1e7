/*
 * Forwards the menu click to copySelection of the results panel with VALUE_AS_TEXT, the value as
 * the view shows it.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copy Value As Text. */
class CopyValueTextListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CopyValueTextListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.VALUE_AS_TEXT);
	}
}
