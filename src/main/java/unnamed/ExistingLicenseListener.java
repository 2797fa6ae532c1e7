/*
 * When the existing-license radio button becomes selected, records the Existing model on the model
 * page, which then routes the wizard to the import page; deselection events are ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ExistingLicenseListener extends SelectionAdapter {

	final LicenseModelPage page;
	final Button button;

	ExistingLicenseListener(LicenseModelPage page, Button button) {
		this.page = page;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (button.getSelection()) {
			page.setModel(LicenseModel.Existing);
		}
	}
}
