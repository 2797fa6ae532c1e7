/*
 * Switches the results panel to the simple multiline JSON style when this menu item becomes
 * selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows JSON in the simple style. */
class SimpleJsonFormatListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	SimpleJsonFormatListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// An event that leaves the item unselected changes nothing.
		if (((org.eclipse.swt.widgets.MenuItem) e.widget).getSelection()) {
			panel.setJsonStyle(ExportField.JSON_SIMPLE_MULTILINE);
		}
	}
}
