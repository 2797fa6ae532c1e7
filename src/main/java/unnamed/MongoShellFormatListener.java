/*
 * Sets the results panel's JSON style to mongo shell when its menu item becomes checked.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows JSON in the mongo shell style. */
class MongoShellFormatListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	MongoShellFormatListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radio items also fire when they lose the check, so only the newly checked item sets the
		// style.
		if (((org.eclipse.swt.widgets.MenuItem) e.widget).getSelection()) {
			panel.setJsonStyle(ExportField.JSON_MONGO_SHELL);
		}
	}
}
