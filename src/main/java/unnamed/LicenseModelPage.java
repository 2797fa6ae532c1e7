/*
 * Wizard page that lets the user choose how to license: bring an existing key, start a trial, or,
 * when the license manager allows it, take the free non-commercial license. Each radio-button
 * listener calls setModel, which stores the choice on the wizard and refreshes the page's
 * completion and the dialog buttons. getNextPage then sends the Existing choice to the import page
 * and every other state along the wizard's normal page order. The header text differs between the
 * core edition and the others, and only the latter gets a download link.
 */
package unnamed;

import java.util.Optional;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;

public class LicenseModelPage extends WizardPage {

	private LicenseWizard wizard;

	/**
	 * A null model clears the choice and marks the page incomplete; the button refresh uses the
	 * container, so this must only run once the page sits in a wizard dialog.
	 */
	final void setModel(LicenseModel model) {
		wizard.selectedModel = Optional.ofNullable(model);
		setPageComplete(wizard.selectedModel.isPresent());	
		getContainer().updateButtons();
	}

	public LicenseModelPage(LicenseWizard wizard) {
		super("Select your preferred license model.");
		this.wizard = wizard;
		setTitle(getName());
	}

	@SuppressWarnings("rawtypes")
	Optional getSelectedModel() {
		return wizard.selectedModel;
	}

	@Override
	public IWizardPage getNextPage() {
		if (!getSelectedModel().isPresent()) {
			return wizard.getNextPage(this);
		}

		switch ((LicenseModel) getSelectedModel().get()) {
		case Existing:
			return wizard.findPage(LicenseImportPage.class);
		default:
			return wizard.getNextPage(this);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(5, 15).margins(15, 15).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).hint(650, SWT.DEFAULT).grab(true, true).create());
		
		Link headerLabel = new Link(panel, SWT.WRAP);
		headerLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Core builds can use the non-commercial license, so their text explains both options;
		// other editions get a link to download the core edition instead.
		if (EditionState.isCore()) {

			headerLabel.setText(
					(String.format(
							"You can activate the free non-commercial license for personal use. The non-commercial license has no limitations in functionality. In commercial environments the trial license should be used. The trial license allows you to use this tool without any limitations for a period of %d days.",
							14)));

		} else {
			String src = String.format(
					"If you don't have a valid license, feel free to try out the trial license, which allows you to use this tool without any limitations for a period of %d days."
							+ " A non-commercial license is not available for " + AppPaths.getEditionName(EditionState.getEdition())
							+ ". If you are a non-commercial user, you can download <a>"
							+ AppPaths.getEditionName(Edition.CORE) + "</a> instead and use it for free.",
					14);
			headerLabel.setText(src);
			headerLabel.addSelectionListener(new DownloadLinkListener(this));
		}
		final Button existingLicenseButton = new Button(panel, SWT.RADIO);
		existingLicenseButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(10, 0).grab(false, false).create());
		existingLicenseButton.setText("I already have a license.");
		existingLicenseButton.addSelectionListener(new ExistingLicenseListener(this, existingLicenseButton));

		final Button trialLicenseButton = new Button(panel, SWT.RADIO);
		trialLicenseButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(10, 0).grab(false, false).create());
		trialLicenseButton.setText(String.format(
				"I want to try MongoChef %d-days for free (this also allows commercial usage).",
				14));
		trialLicenseButton.addSelectionListener(new TrialLicenseListener(this, trialLicenseButton));

		// Runs after the widgets exist: it clears any choice left from earlier, then preselects
		// the trial on non-core editions, so there the trial counts as chosen without a click.
		Display.getCurrent().asyncExec(() -> {
			existingLicenseButton.setSelection(false);
			setModel(null);
			if (!EditionState.isCore()) {
				trialLicenseButton.setSelection(true);
				setModel(LicenseModel.Trial);
			}
		});

		// The third option appears only when the license manager allows non-commercial use, and
		// its listener asks for confirmation first.
		if (wizard.licenseManager.isNonCommercial()) {
			final Button nonCommercialLicenseButton = new Button(panel, SWT.RADIO);
			nonCommercialLicenseButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(10, 0).grab(false, false).create());
			nonCommercialLicenseButton.setText("I am a non-commercial user and want to use the free license.");
			nonCommercialLicenseButton.addSelectionListener(new NonCommercialLicenseListener(this, nonCommercialLicenseButton));
		}

		panel.pack(true);
		setControl(panel);
	}

}
