/*
 * Selection handler that asks its FunctionTab to reload the function; the owner is fixed at
 * construction.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadFunctionListener extends SelectionAdapter {
	final FunctionTab owner;

	ReloadFunctionListener(FunctionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.reloadFunction();
	}

}
