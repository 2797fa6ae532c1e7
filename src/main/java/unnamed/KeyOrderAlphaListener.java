package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows keys in alphabetical order. */
class KeyOrderAlphaListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	KeyOrderAlphaListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (((org.eclipse.swt.widgets.MenuItem) e.widget).getSelection()) {
			panel.setKeysAlpha(true);
		}
	}
}
