/*
 * Each test builds a LicenseWizard over cleared settings in the CORE edition and sets the fields
 * that the wizard's pages would set. It then checks what performFinish stored, through a new
 * LicenseManager, or which pages the wizard offers. A trial just started reports TRIAL_DAYS − 1
 * remaining days. A non-commercial licence is active only until the edition becomes PRO. An
 * expired trial leads to the expired page and offers no model page.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence wizard's choices, stored in a temporary home folder. JFace needs a display to build
 * a wizard (run under xvfb-run where there is none); no window is opened.
 */
class LicenseWizardTest extends TemporaryHomeTest {

	@BeforeAll
	static void setUp() {
		// Outside a jar the wizard records this version as accepted.
		System.setProperty("3t.useDummyMetadata", "true");
	}

	@AfterAll
	static void tearDown() {
		// Removes the property after the class so later test classes don't see it.
		System.clearProperty("3t.useDummyMetadata");
	}

	@BeforeEach
	void clearLicenses() throws IOException {
		Files.deleteIfExists(AppPaths.getUserFile("user.settings"));
		EditionState.setEdition(Edition.CORE);
	}

	@Test
	void trialChosenInTheWizardIsActiveAtTheNextStart() {
		LicenseWizard wizard = new LicenseWizard();
		// A fresh wizard can't finish before a licence model is chosen.
		assertFalse(wizard.canFinish());
		assertNotNull(wizard.findPage(LicenseModelPage.class));

		// What the activation page and the trial button set.
		wizard.metadataValid = true;
		wizard.selectedModel = Optional.of(LicenseModel.Trial);
		assertTrue(wizard.performFinish());

		License active = new LicenseManager().getActiveLicense();
		assertTrue(active.isActive());
		EvaluationLicense trial = (EvaluationLicense) active.getType();
		assertFalse(trial.isNonCommercial());
		// Started just now, the trial has slightly less than TRIAL_DAYS left, so the whole days
		// read TRIAL_DAYS − 1.
		assertEquals(LicenseManager.TRIAL_DAYS - 1, trial.getRemainingDays());
		// Once the trial is stored, a new wizard can finish at once.
		assertTrue(new LicenseWizard().canFinish());
	}

	@Test
	void nonCommercialChosenInTheWizardIsActiveInTheCoreEditionOnly() {
		LicenseWizard wizard = new LicenseWizard();
		wizard.metadataValid = true;
		wizard.selectedModel = Optional.of(LicenseModel.NonCommercial);
		assertTrue(wizard.performFinish());

		License active = new LicenseManager().getActiveLicense();
		assertTrue(active.isActive());
		assertTrue(active.getType().isNonCommercial());

		// The same stored licence is checked again under the PRO edition.
		EditionState.setEdition(Edition.PRO);
		assertFalse(new LicenseManager().getActiveLicense().isActive());
	}

	@Test
	void expiredTrialLeadsToTheExpiredPage() {
		new SettingsStore().put(LicenseManager.TRIAL_KEY,
				Long.toString(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LicenseManager.TRIAL_DAYS + 1)));

		LicenseWizard wizard = new LicenseWizard();
		wizard.metadataValid = true;
		// Even with valid metadata, the wizard can't finish while the trial is expired.
		assertFalse(wizard.canFinish());
		assertNotNull(wizard.findPage(LicenseExpiredPage.class));
		// No second trial is offered.
		assertNull(wizard.findPage(LicenseModelPage.class));
	}
}
