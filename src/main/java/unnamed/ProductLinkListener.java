/*
 * Link selection listener that hands the clicked link's text to SWT's Program.launch, which opens
 * it with the system's default handler.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** The licence dialog's link to the products page. */
class ProductLinkListener extends SelectionAdapter {

	final LicenseDialog dialog;

	ProductLinkListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(e.text);
	}
}
