/*
 * Writes a saved connection with one store and reads it back with a fresh one, so the values must
 * come from what was persisted rather than from the first store's memory. For the whole class the
 * user.home property points to a new temporary directory, and it is put back afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The saved connections, in a temporary home folder. */
class ConnectionStoreTest {

	private static String originalHome;

	@BeforeAll
	static void useTemporaryHome() throws IOException {
		originalHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("store-test").toString());
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", originalHome);
	}

	@Test
	void savedConnectionsAreReadBackByANewStore() {
		ConnectionInfo info = new ConnectionInfo();
		info.setName("ldap one");
		info.setServer(new ConnectOptions("db.example", 27018));
		info.setUserName("alice");
		info.addVisibleDatabase("reports");
		// The visible databases are written just before the authentication mode.
		info.setAuthenticationMode(AuthMechanism.LDAP);
		new ConnectionStore().saveConnections(List.of(info));

		List<ConnectionInfo> loaded = new ConnectionStore().loadConnections();
		assertEquals(1, loaded.size());
		ConnectionInfo back = loaded.get(0);
		assertEquals("ldap one", back.getName());
		// The id generated for the new info survives the round trip, and the servers compare equal
		// by host and port.
		assertEquals(info.getId(), back.getId());
		assertEquals(List.of(new ConnectOptions("db.example", 27018)), back.getServers());
		assertArrayEquals(new String[] { "reports" }, back.getVisibleDatabases());
		assertEquals(AuthMechanism.LDAP, back.getAuthenticationMode());
	}
}
