/*
 * Passes the selection to ResultsPanelBase2.addElement without reading the event; the panel does
 * all the work.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Add Element. */
class AddElementListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	AddElementListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.addElement();
	}
}
