/*
 * Reloads the manager panel's function list whenever the attached widget is selected, handing all
 * the work to refreshFunctions.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshFunctionsListener extends SelectionAdapter {
	final FunctionManagerPanel parent;

	RefreshFunctionsListener(FunctionManagerPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		super.widgetSelected(event);
		parent.refreshFunctions();
	}

}
