package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The context menu's Kill Operation...: kills the selected operation after asking. */
class KillOperationListener extends SelectionAdapter {

	final CurrentOperationsPanel panel;

	KillOperationListener(CurrentOperationsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.deleteDocument();
	}
}
