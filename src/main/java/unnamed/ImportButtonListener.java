/*
 * Selection listener that forwards every press of the licence dialog's Import button to the
 * dialog's importLicense.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The licence dialog's Import button. */
class ImportButtonListener extends SelectionAdapter {

	final LicenseDialog dialog;

	ImportButtonListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.importLicense();
	}
}
