package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Runs when the licence dialog closes. Its images come from ImageLoader's shared cache, so they
 * stay; the import callback is dropped, as no key can reach a closed dialog.
 */
class LicenseDialogDisposeListener implements DisposeListener {

	final LicenseDialog dialog;

	LicenseDialogDisposeListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		dialog.setCallback(null);
	}
}
