/*
 * Forwards the menu click to the results panel's copySelection with CopyKind.FIELD, the "name":
 * value form as JSON.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copy Field ("name": value). */
class CopyFieldListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	CopyFieldListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.FIELD);
	}
}
