/*
 * Forwards a selection on its widget to the function tab's saveFunction and holds nothing but that
 * tab.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveFunctionListener extends SelectionAdapter {
	final FunctionTab owner;

	SaveFunctionListener(FunctionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.saveFunction();
	}

}
