package unnamed;

import org.pmw.tinylog.Logger;

/**
 * Joins the licence dialog to the licence manager: an imported key is verified and stored, and the
 * dialog then shows the licence in force, or the reason the key was refused.
 */
class LicenseDialogSetup {

	void apply(LicenseDialog dialog) {
		dialog.setCallback(licenseKey -> {
			LicenseManager manager = new LicenseManager();
			try {
				manager.addLicenseKey(licenseKey);
			} catch (SecurityException e) {
				Logger.info("License key refused: " + e.getMessage());
				dialog.showError("The license key could not be verified, so it was not installed.\n\n" + e.getMessage());
				return;
			}
			dialog.showLicense(manager.getActiveLicense());
		});
	}
}
