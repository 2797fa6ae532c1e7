package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows keys in their stored order. */
class KeyOrderNaturalListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	KeyOrderNaturalListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (((org.eclipse.swt.widgets.MenuItem) e.widget).getSelection()) {
			panel.setKeysAlpha(false);
		}
	}
}
