/*
 * Opens a new, unnamed function tab in the manager panel each time the widget is selected. The tab
 * adds itself to the panel's tab folder and becomes the selected tab.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewFunctionListener extends SelectionAdapter {
	final FunctionManagerPanel parent;

	NewFunctionListener(FunctionManagerPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		super.widgetSelected(event);
		new FunctionTab(parent);
	}

}
