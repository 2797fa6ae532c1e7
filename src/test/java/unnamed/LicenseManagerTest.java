/*
 * Points user.home at a new temporary folder for the whole class. Before each test it deletes
 * user.settings and resets the edition to CORE, so no test sees another's licences. One test
 * stores a trial start one day past TRIAL_DAYS and expects the trial and the active licence to be
 * inactive, even after installTrialLicense. The other expects a key without a valid signature to
 * be refused by both verifyLicense and addLicenseKey, leaving nothing stored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Licences read from the settings of a temporary home folder; needs no display.
 */
class LicenseManagerTest {

	private static String originalHome;

	@BeforeAll
	static void useTemporaryHome() throws IOException {
		originalHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("licence-test").toString());
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", originalHome);
	}

	@BeforeEach
	void clearLicenses() throws IOException {
		Files.deleteIfExists(AppPaths.getUserFile("user.settings"));
		EditionState.setEdition(Edition.CORE);
	}

	@Test
	void trialStartedMoreThanFourteenDaysAgoHasExpired() {
		// The stored value is the start time in milliseconds as a string, TRIAL_DAYS + 1 days
		// before now.
		new SettingsStore().put(LicenseManager.TRIAL_KEY,
				Long.toString(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LicenseManager.TRIAL_DAYS + 1)));

		LicenseManager manager = new LicenseManager();
		License trial = manager.getTrialLicense();
		assertFalse(trial.isActive());
		assertTrue(((EvaluationLicense) trial.getType()).isExpired());
		assertFalse(manager.getActiveLicense().isActive());

		// Installing again doesn't restart it.
		manager.installTrialLicense();
		assertFalse(new LicenseManager().getActiveLicense().isActive());
	}

	@Test
	void enteredKeyIsRefused() {
		String key = "--- BEGIN LICENSE KEY ---\n"
				+ "bm90IGEgbGljZW5zZSBrZXk=\n"
				+ "--- END LICENSE KEY ---";
		LicenseManager manager = new LicenseManager();

		// The check of the import page and the install of the validation page.
		assertThrows(SecurityException.class, () -> manager.getKeyStore().verifyLicense(key));
		assertThrows(SecurityException.class, () -> manager.addLicenseKey(key));

		// New managers are used so the checks rest on the stored settings, not on the first
		// manager's state.
		assertNull(new LicenseManager().getKeyStore().getLicense());
		assertTrue(new LicenseManager().getActiveLicense().isNoLicense());
	}
}
