/*
 * Wizard page where the user pastes or types a license key. Each edit of the text starts an
 * asynchronous verification whose future is stored on the wizard, and the validation page that
 * follows waits on it. The page counts as complete as soon as a verification is pending, not when
 * it has succeeded, so Next is enabled while it may still be running. The key is written to the
 * wizard only after verification succeeds.
 */
package unnamed;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseImportPage extends WizardPage {

	private TaskExecutor executor = new TaskExecutor();

	private LicenseWizard wizard;

	public LicenseImportPage(LicenseWizard wizard) {
		super("Import an existing license.");
		this.wizard = wizard;
		setTitle(getName());
	}

	@Override
	public boolean isPageComplete() {
		return wizard.pendingValidation.isPresent();
	}

	@Override
	public IWizardPage getNextPage() {
		return wizard.findPage(LicenseValidationPage.class);
	}

	@Override
	public void createControl(final Composite parent) {

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 250).create());

		Button pasteButton = new Button(panel, SWT.NONE);

		Label headerLabel2 = new Label(panel, SWT.NONE);
		headerLabel2.setText("Paste your license key into the box below:");
		headerLabel2.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).indent(20, 0).create());

		final Text licenseText = new Text(panel, SWT.BORDER | SWT.MULTI);

		pasteButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		pasteButton.setText("&Paste");
		pasteButton.addSelectionListener(new PasteSelectionListener2(this, parent, licenseText));

		// Monospace font at the default font's height, so the lines of the key text stay aligned.
		licenseText.setFont(new Font(parent.getDisplay(),
				new FontData("Courier", licenseText.getFont().getFontData()[0].getHeight(), SWT.NORMAL)));
		licenseText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).create());

		final LicenseManager licenseManager = new LicenseManager();

		// Every change of the key starts a background validation whose result the next page shows
		licenseText.addModifyListener(e -> {
			final String licenseKeyText = licenseText.getText();
			// Whitespace-only input counts as empty: no verification is pending and Next is
			// disabled again.
			if (Texts.trim(licenseKeyText).length() == 0) {
				wizard.pendingValidation = Optional.empty();
				getContainer().updateButtons();
				return;
			}

			// A new future replaces any earlier one, so the validation page sees only the outcome
			// of the latest text; older tasks still complete their own futures.
			CompletableFuture<License> licenseFuture = new CompletableFuture<>();
			wizard.pendingValidation = Optional.of(licenseFuture);
			executor.submit(() -> {
				try {
					LicenseManager2 keyStore = licenseManager.getKeyStore();
					License2 licenseDetails = keyStore.verifyLicense(licenseKeyText);
					License license = keyStore.checkStatus(licenseDetails);

					licenseFuture.complete(license);

					// Only a key that passed verification is kept for the validation page to add
					// to the license manager.
					wizard.licenseKey = Optional.of(licenseKeyText);
				} catch (Exception e1) {
					licenseFuture.completeExceptionally(e1);
				}
			});
			getContainer().updateButtons();
		});

		// Setting a remembered key fires the modify listener above, which verifies it again as
		// soon as the page is built.
		licenseText.setText(wizard.licenseKey.orElse(""));

		panel.pack(true);
		setControl(panel);
	}

}
