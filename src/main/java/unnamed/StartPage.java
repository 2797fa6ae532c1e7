/*
 * Empty page used by the wizard as an anchor: the wizard opens on the page after it, and Back does
 * not return to it.
 */
package unnamed;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StartPage extends WizardPage {

	protected StartPage() {
		super("Start Page");
	}

	@Override
	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);

		setControl(root);
	}
}
