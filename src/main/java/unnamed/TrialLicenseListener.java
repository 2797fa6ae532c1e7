/*
 * When the trial radio button becomes selected, records the Trial model on the model page;
 * deselection events from the radio group are ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class TrialLicenseListener extends SelectionAdapter {

	final LicenseModelPage page;
	final Button button;

	TrialLicenseListener(LicenseModelPage page, Button button) {
		this.page = page;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (button.getSelection()) {
			page.setModel(LicenseModel.Trial);
		}
	}
}
