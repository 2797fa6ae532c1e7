/*
 * Builds and drives the first-run wizard. The constructor picks the pages from the accepted EULA
 * version and the active license, and the pages share the wizard's fields for the chosen model,
 * the key and the pending verification. Finishing installs a chosen trial or non-commercial
 * license, records the current build version as accepted, and imports external connection
 * descriptors once.
 */
package unnamed;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.pmw.tinylog.Logger;

public class LicenseWizard extends Wizard {

	ConnectionStore licenseStore = new ConnectionStore();
	LicenseManager licenseManager = new LicenseManager();

	Optional<LicenseModel> selectedModel = Optional.empty();
	Optional<String> licenseKey = Optional.empty();
	List<WizardPage> pages = new ArrayList<>();

	public boolean metadataValid = false;
	/**
	 * Set by the import page on each key edit; the validation page waits on it.
	 */
	public Optional<CompletableFuture<License>> pendingValidation = Optional.empty();

	public LicenseWizard() {
		metadataValid = isVersionValid();

		pages.add(new StartPage());

		if (!metadataValid) {
			pages.add(new ActivationPage(this));
		}

		// Pages put at index 0 sit before the start page, so the sequential order after the start
		// page never reaches them; the model and import pages jump to them with findPage. Two
		// inserts at index 0 leave the validation page first and the import page second.
		if (!licenseManager.getActiveLicense().isActive()) {
			pages.add(0, new LicenseImportPage(this));
			pages.add(0, new LicenseValidationPage(this));
			
			// An existing but inactive license gets the expired page, and the model page is added
			// only when the license manager holds no trial license.
			if (!licenseManager.getActiveLicense().isNoLicense()) {
				boolean noTrialLicense = new LicenseManager().getTrialLicense().isNoLicense();
				pages.add(new LicenseExpiredPage(this, noTrialLicense));
				if (noTrialLicense) {
					pages.add(new LicenseModelPage(this));
				}
			} else {
				pages.add(new LicenseModelPage(this));
			}
		}
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// The start page is empty, so Back does not lead to it.
		if (super.getPreviousPage(page) instanceof StartPage) {
			return null;
		}

		return super.getPreviousPage(page);
	}

	public IWizardPage getStartingPage() {
		// The empty start page is only an anchor; the wizard opens on the page after it.
		return getPageAfter(StartPage.class);
	}

	public IWizardPage getPageAfter(Class pageClass) {
		return Optional.ofNullable(findPage(pageClass)).map(p -> getNextPage(p)).orElse(null);
	}

	public IWizardPage findPage(Class pageClass) {
		return (IWizardPage) pages.stream().filter(p -> pageClass.isInstance(p)).findFirst().orElse(null);
	}

	@Override
	public String getWindowTitle() {
		return AppPaths.getName() + ": Let's get started!";
	}

	@Override
	public void addPages() {
		pages.forEach(this::addPage);
	}

	@Override
	public boolean canFinish() {

		// A license counts if one is active, or if a trial or non-commercial model was picked;
		// picking Existing alone does not count until its key is active.
		final boolean hasLicense = licenseManager.getActiveLicense().isActive()
				|| (selectedModel.isPresent() && selectedModel.get() != LicenseModel.Existing);
		final boolean isNotOnThePageWithFinishDisabled = (getContainer() != null)
				? !(getContainer().getCurrentPage() instanceof LicenseExpiredPage)
				: true;
		final boolean canFinish = hasLicense && isNotOnThePageWithFinishDisabled;

		// A wizard holding only the start page can finish at once; otherwise the current version
		// must be accepted and the license check above must pass.
		return pages.size() == 1 && pages.get(0) instanceof StartPage || metadataValid && canFinish;
	}

	@Override
	public boolean performFinish() {
		if (!canFinish()) {
			Logger.error("performFinish() was called while canFinish() is false.");
			return false;
		}
		activateSelectedModel();

		registerVersion();

		importDataSources();

		return true;
	}

	private void activateSelectedModel() {
		// With no choice, nothing is installed, the same as with Existing.
		switch (selectedModel.orElse(LicenseModel.Existing)) {
		case Trial:
			licenseManager.installTrialLicense();
			break;
		case NonCommercial:
			licenseManager.installNonCommercialLicense();
			break;
		default:
			break;
		}
	}

	private boolean isVersionValid() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return true;
		}

		try {
			BuildInfo buildInfo = JarUtils.readBuildInfo(ActivationPage.class);

			return AppProperties.INSTANCE.hasAcceptedEulaVersion(buildInfo.getLongVersionNumber());
		} catch (IOException e) {
			// When the named system property is set, a fixed version string is checked instead of
			// the unreadable manifest.
			if (System.getProperties().containsKey("3t.useDummyMetadata")) {
				return AppProperties.INSTANCE.hasAcceptedEulaVersion("1.0.0.0");
			}
			Logger.error(e, "Unable to read manifest metadata for '" + ActivationPage.class.getCanonicalName() + "'.");
			return false;
		}
	}

	private void registerVersion() {
		String buildVersion = "";

		try {
			BuildInfo buildInfo = JarUtils.readBuildInfo(ActivationPage.class);
			buildVersion = buildInfo.getLongVersionNumber();

			AppProperties.INSTANCE.addAcceptedEulaVersion(buildVersion);
			AppProperties.INSTANCE.save();
		} catch (IOException e) {
			if (System.getProperties().containsKey("3t.useDummyMetadata")) {
				buildVersion = "1.0.0.0";

				AppProperties.INSTANCE.addAcceptedEulaVersion(buildVersion);
				AppProperties.INSTANCE.save();
			} else {
				Logger.error(e, "Unable to read manifest metadata for '" + ActivationPage.class.getCanonicalName() + "'.");
			}
		}
	}

	private void importDataSources() {
		// Imports at most once: skipped when an earlier run already imported, or when the store
		// already holds connections.
		if (AppProperties.INSTANCE.hasImportedExternalConnections()) {
			return;
		}

		if (!licenseStore.loadConnections().isEmpty()) {
			return;
		}

		licenseStore.updateConnections(connections -> {
			List<ConnectionInfo> collectDescriptors = DescriptorRegistry.collectDescriptors();

			collectDescriptors.forEach(r -> {
				// Each imported name gets a suffix with the current date, for example "local"
				// becomes "local - imported on" followed by the date.
				r.setName(MessageFormat.format("{0} - imported on {1,date}", r.getName(), new Date()));
			});

			return collectDescriptors;
		});

		AppProperties.INSTANCE.markHasImportedExternalConnections();
		AppProperties.INSTANCE.save();
	}
}
