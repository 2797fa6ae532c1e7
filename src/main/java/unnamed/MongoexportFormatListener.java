/*
 * Sets the results panel's JSON style to mongoexport when its menu item becomes checked.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows JSON in the mongoexport style. */
class MongoexportFormatListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	MongoexportFormatListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radio items also fire when they lose the check, so only the newly checked item sets the
		// style.
		if (((org.eclipse.swt.widgets.MenuItem) e.widget).getSelection()) {
			panel.setJsonStyle(ExportField.JSON_MONGOEXPORT);
		}
	}
}
