/*
 * Checks that finishing the licence wizard imports the connections another client stores as JSON
 * under the home folder's .config directory, passwords included. The test writes that file with
 * one connection. It then marks the wizard's metadata valid with the Trial model chosen, so
 * performFinish can succeed, and reads the result back through a new ConnectionStore. A system
 * property is set before all tests and cleared after them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The connections another client keeps in the user's home, imported at the licence wizard's finish. */
class ConnectionImportTest extends TemporaryHomeTest {

	@BeforeAll
	static void setUp() {
		System.setProperty("3t.useDummyMetadata", "true");
	}

	@AfterAll
	static void tearDown() {
		System.clearProperty("3t.useDummyMetadata");
	}

	@Test
	void wizardFinishImportsTheOtherClientsConnectionsWithTheirPasswords() throws IOException {
		Path file = Path.of(System.getProperty("user.home"), ".config", "MongoBooster", "app.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "{\"connections\": [{\"name\": \"Local\","
				+ " \"uri\": {\"hosts\": [{\"host\": \"127.0.0.1\", \"port\": 27019}], \"username\": \"bob\", \"password\": \"pw1\"},"
				+ " \"ssh\": {\"server\": \"gate\", \"port\": 22, \"username\": \"tom\", \"password\": \"pw2\"}}]}");

		LicenseWizard wizard = new LicenseWizard();
		wizard.metadataValid = true;
		wizard.selectedModel = Optional.of(LicenseModel.Trial);
		assertTrue(wizard.performFinish());

		List<ConnectionInfo> saved = new ConnectionStore().loadConnections();
		assertEquals(1, saved.size());
		ConnectionInfo local = saved.get(0);
		// The import renames the connection with a suffix starting " - imported on " and keeps its
		// port. It turns the user and password into NORMAL authentication and switches SSH on with
		// the tunnel's password.
		assertTrue(local.getName().startsWith("Local - imported on "));
		assertEquals(27019, local.getPort());
		assertEquals(AuthMechanism.NORMAL, local.getAuthenticationMode());
		assertArrayEquals("pw1".toCharArray(), local.getPassword());
		assertTrue(local.isUseSsh());
		assertArrayEquals("pw2".toCharArray(), local.getSshPassword());
	}
}
