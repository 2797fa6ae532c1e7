/*
 * Each click flips the stored filter state of its operation type and saves the settings at once,
 * so the choice lasts across restarts.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A filter toggle of the current operations screen: its operation type is stored on or off in the settings. */
class FilterOpListener extends SelectionAdapter {

	final OperationType op;

	FilterOpListener(OperationType op) {
		this.op = op;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppProperties.INSTANCE.toggleTaskMonitorFilterOp(op);
		AppProperties.INSTANCE.save();
	}
}
