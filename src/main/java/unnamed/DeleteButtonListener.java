/*
 * Handles the licence dialog's delete button. A cancelled confirmation leaves everything
 * untouched; otherwise a new LicenseManager removes the key from its key store, and the dialog is
 * refreshed with whatever licence that manager then reports as active.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The licence dialog's Delete button: after a confirmation, removes the stored key and shows the
 * licence in force without it.
 */
class DeleteButtonListener extends SelectionAdapter {

	final LicenseDialog dialog;

	final Composite parent;

	DeleteButtonListener(LicenseDialog dialog, Composite parent) {
		this.dialog = dialog;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!MessageDialog.openConfirm(parent.getShell(), "Delete License",
				"Do you really want to delete the installed license key?")) {
			return;
		}
		LicenseManager manager = new LicenseManager();
		// The removal comes before getActiveLicense so that the licence shown already reflects the
		// deletion.
		manager.getKeyStore().removeLicense();
		dialog.showLicense(manager.getActiveLicense());
	}
}
