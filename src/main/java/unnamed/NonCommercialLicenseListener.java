/*
 * When the non-commercial radio button is selected, asks for confirmation. Only a dialog result of
 * 0 keeps the selection and records the NonCommercial model; otherwise the button is unchecked and
 * the choice cleared.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NonCommercialLicenseListener extends SelectionAdapter {

	final LicenseModelPage page;
	final Button button;

	NonCommercialLicenseListener(LicenseModelPage page, Button button) {
		this.page = page;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (button.getSelection()) {
			int choice = new ConfirmDialog(page.getShell()).open();
			button.setSelection(0 == choice);
			if (0 == choice) {
				page.setModel(LicenseModel.NonCommercial);
			} else {
				page.setModel(null);
			}
		}
	}
}
