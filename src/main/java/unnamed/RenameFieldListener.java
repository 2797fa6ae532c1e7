/*
 * Selection handler that opens the results panel's rename-field dialog through renameFieldDialog.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Rename Field. */
class RenameFieldListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	RenameFieldListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.renameFieldDialog();
	}
}
