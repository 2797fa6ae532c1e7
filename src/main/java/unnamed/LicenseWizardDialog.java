/*
 * Dialog that hosts the license wizard with a DPI-scaled page size and the main window's icons.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class LicenseWizardDialog extends WizardDialog {

	public LicenseWizardDialog(LicenseWizard wizard) {
		super(null, wizard);

		setPageSize(DpiUtils.scaleX(640), DpiUtils.scaleY(350));

		ArrayList<Image> icons = new ArrayList<Image>();

		MainWindow.loadIcons(icons);

		setDefaultImages(icons.toArray(new Image[0]));
	}

	@Override
	public int open() {
		// Deferred until the shell has its opened size, which then becomes its minimum size.
		Display.getCurrent().asyncExec(() -> {
			getShell().setMinimumSize(getShell().getSize().x, getShell().getSize().y);
		});

		final int result = super.open();

		// Leaving the wizard without finishing it ends the application
		if (result != 0) {
			System.exit(-1);
		}
		return result;
	}
}
