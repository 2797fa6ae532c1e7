/*
 * Saves an accepted EULA version, clears the in-memory set and loads again, checking that the
 * version comes back from disk.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The app properties as the next start reads them back from the user's folder. */
class AppPropertiesTest {

	@Test
	void acceptedVersionSurvivesARestart() throws Exception {
		String home = System.getProperty("user.home");
		// For the save and the load, user.home points at a fresh temporary folder, and the finally
		// block restores the old value for later tests.
		System.setProperty("user.home", Files.createTempDirectory("properties-test").toString());
		try {
			AppProperties.INSTANCE.addAcceptedEulaVersion("9.9.9.9");
			assertTrue(AppProperties.INSTANCE.save());

			// What a new process starts with.
			AppProperties.INSTANCE.getAcceptedEulaVersions().clear();
			AppProperties.INSTANCE.load();
			assertTrue(AppProperties.INSTANCE.hasAcceptedEulaVersion("9.9.9.9"));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
