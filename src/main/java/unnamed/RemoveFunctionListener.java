/*
 * Selection handler that asks its FunctionTab to remove the function; the owner is fixed at
 * construction.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFunctionListener extends SelectionAdapter {
	final FunctionTab owner;

	RemoveFunctionListener(FunctionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.removeFunction();
	}

}
