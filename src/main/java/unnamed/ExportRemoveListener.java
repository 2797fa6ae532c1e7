/*
 * Each selection of the menu item calls back into the owning dialog, which removes the selected
 * rows and refreshes the table.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Simple listener for popup menu, removes currently selected rows from the
 * export dialog
 */
class ExportRemoveListener extends SelectionAdapter {
	final ExportDialog dialog;

	ExportRemoveListener(final ExportDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		dialog.removeSelectedConnections();
	}
}
