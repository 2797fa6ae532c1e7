/*
 * Wizard page that shows the outcome of the key verification started on the import page. Each time
 * it becomes visible, it clears the stored license, waits on the wizard's pending future and, on
 * the UI thread, brings either a details panel or an error panel to the top of a stack. Only a
 * license that is active after its key has been added to the license manager completes the page;
 * the other paths show an error and leave it incomplete. The detail fields are package-visible so
 * the details visitor can fill them.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseValidationPage extends WizardPage {

	private LicenseWizard wizard;
	/**
	 * Switches between the details panel and the error panel, which are both children of the
	 * page's root composite.
	 */
	private StackLayout stackLayout = new StackLayout();
	private Composite contentPanel;

	Text customerName;
	Text companyName;
	Text expirationDate;
	Text licensedUsers;
	private Text licenseStatus;

	private LicensePanel errorPanel;

	public LicenseValidationPage(LicenseWizard wizard) {
		super("License Validation Page");

		this.wizard = wizard;

		setTitle("Checking your license...");
	}

	@Override
	public void setVisible(boolean visible) {
		// Validation starts again on each showing, including when the user comes back after
		// editing the key.
		if (visible) {
			reset();
		}

		super.setVisible(visible);
	}

	private void showValidLicense(License license) {
		setTitle("Your license key was successfully validated.");

		showDetails(license);

		// Changing topControl takes effect only when the root composite is laid out again below.
		stackLayout.topControl = contentPanel;

		((Composite) getControl()).layout(true, true);

		setPageComplete(true);
	}

	private void error(String title, String message) {
		setTitle(title);

		errorPanel.setErrorMessage(message);

		stackLayout.topControl = errorPanel;

		((Composite) getControl()).layout(true, true);

		setPageComplete(false);
	}

	private void reset() {
		errorPanel.setLicense(null);

		// Any license held by the key store is removed first; only a successful run below adds a
		// key again.
		wizard.licenseManager.getKeyStore().removeLicense();

		// Reached when the page is shown without a verification having started, for example
		// because the import text was blank.
		if (!wizard.pendingValidation.isPresent()) {
			error("An internal error has occurred", "Please go back to the previous page and try again.");
		} else {

			// The validation runs in the background; its result is shown on the UI thread
			wizard.pendingValidation.get().whenComplete((license, throwable) -> {
				// whenComplete may run on the executor thread, so widget access is moved to the UI
				// thread.
				Display.getDefault().asyncExec(() -> {
					// The wizard may have been closed before the verification finished.
					if (getControl().isDisposed()) {
						return;
					}

					// A failed verification completes the future exceptionally, which arrives here
					// as a null license.
					if (license == null) {
						error("Invalid license key",
								"Please make sure you have copied all text between and including the --- markers at the start and end of the license key.");
					} else {
						errorPanel.setLicense(license);
						// A verified but inactive license shows its own title and description as
						// the error.
						if (!license.isActive()) {
							error(license.getTitle(), license.getDescription());
						} else {
							try {
								if (wizard.licenseKey.isPresent()) {
									wizard.licenseManager.addLicenseKey(wizard.licenseKey.get());

									// The manager's active license, not the verified one, is
									// displayed, so the page shows what the application will use.
									License activeLicense = wizard.licenseManager.getActiveLicense();

									if (activeLicense.isActive()) {
										showValidLicense(activeLicense);
									} else {
										error("An internal error has occurred",
												"Please go back to the previous page and try again.");
									}
								}
							} catch (Exception e) {
								error("An internal error has occurred", e.getMessage());
							}
						}
					}
				});
			});
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// Continues with the page that follows the model page in the wizard's order, bypassing the
		// model choice.
		return wizard.getPageAfter(LicenseModelPage.class);
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(stackLayout);

		contentPanel = createDetailsPanel(panel);

		errorPanel = new LicensePanel(panel);

		panel.pack(true);
		setControl(panel);
	}

	private Composite createDetailsPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Three cells per row: a blank first cell (the fixed-width spacer in the first detail row,
		// empty labels after it), a caption and a read-only field.
		panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).margins(10, 10).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 250).create());

		Label imageLabel = new Label(panel, SWT.NONE);
		imageLabel.setImage(Images.getImage("/t3/utils/fi/32x32/tick.png"));
		imageLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());

		Label licenseHeader = new Label(panel, SWT.NONE);
		licenseHeader.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).create());
		licenseHeader.setText("This software is licensed for:");

		new FixedWidthComposite2(this, panel, SWT.NONE);
		new Label(panel, SWT.NONE).setText("Customer name:");
		customerName = new Text(panel, SWT.BORDER);
		customerName.setEditable(false);
		customerName.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		new Label(panel, SWT.NONE);
		new Label(panel, SWT.NONE).setText("Company name:");
		companyName = new Text(panel, SWT.BORDER);
		companyName.setEditable(false);
		companyName.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		new Label(panel, SWT.NONE);
		new Label(panel, SWT.NONE).setText("Expiration date:");
		expirationDate = new Text(panel, SWT.BORDER);
		expirationDate.setEditable(false);
		expirationDate.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		new Label(panel, SWT.NONE);
		new Label(panel, SWT.NONE).setText("Licensed Users:");
		licensedUsers = new Text(panel, SWT.BORDER);
		licensedUsers.setEditable(false);
		licensedUsers.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		new Label(panel, SWT.NONE);
		new Label(panel, SWT.NONE).setText("License status:");
		licenseStatus = new Text(panel, SWT.BORDER);
		licenseStatus.setEditable(false);
		licenseStatus.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		new Label(panel, SWT.NONE);

		return panel;
	}

	public void showDetails(License license) {
		if (license.isNoLicense()) {
			customerName.setText("");
			companyName.setText("");
			expirationDate.setText("");
			licensedUsers.setText("");
			licenseStatus.setText("No license details");
		} else {
			// The visitor fills the other four fields according to the license's concrete kind.
			licenseStatus.setText(license.getDescription());
			license.accept(new LicenseDetailsVisitor(this));
		}
	}
}
