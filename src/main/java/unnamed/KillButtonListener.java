package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Kill Operation button: kills the selected operation after asking. */
class KillButtonListener extends SelectionAdapter {

	final CurrentOperationsPanel panel;

	KillButtonListener(CurrentOperationsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.killSelectedOperation();
	}
}
