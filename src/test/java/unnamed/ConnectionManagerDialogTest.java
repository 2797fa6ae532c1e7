/*
 * Connects through the connection manager dialog to a stub that requires a user and password,
 * using a connection saved to the store beforehand. showConnectionDialog blocks in the dialog's
 * loop, so the OK press is posted with asyncExec first and runs inside that loop. The result must
 * be a live connection that can list databases, and the recent connections must hold exactly this
 * one saved id.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

/** Connect from the connection manager dialog, as File > Connect... does. */
class ConnectionManagerDialogTest extends TemporaryHomeTest {

	@Test
	void connectButtonConnectsTheSelectedSavedConnectionAndRecordsItAsRecent() throws Exception {
		try (MongoStub mongo = MongoStub.start(0, "admin", "secret")) {
			ConnectionInfo info = new ConnectionInfo();
			info.setName("local stand-in");
			info.setServer(new ConnectOptions("127.0.0.1", mongo.getPort()));
			// The credentials match the user, password and admin database the stub was started
			// with, so authentication has to succeed before connect can return.
			info.setAuthenticationMode(AuthMechanism.NORMAL);
			info.setUserName("admin");
			info.setAuthDatabase("admin");
			info.setPassword("secret".toCharArray(), true);
			new ConnectionStore().saveConnections(List.of(info));

			ConnectionManager manager = new ConnectionManager(new MongoDbConnector());
			Shell shell = new Shell(Display.getDefault());
			// The first saved connection is selected when the dialog opens; Connect is its OK button.
			Display.getDefault().asyncExec(() -> manager.connectionDialog.okPressed());
			DatabaseConnection connection = manager.showConnectionDialog(shell);

			assertNotNull(connection);
			assertTrue(connection.isConnected());
			assertTrue(connection.getDatabaseNames().contains("admin"));
			assertEquals(List.of(info.getId()),
					manager.getRecentConnections().stream().map(ConnectionInfo::getId).collect(Collectors.toList()));
			// The connection is closed inside the try block, before the stub itself is closed.
			manager.disconnect(connection);
			shell.dispose();
		}
	}
}
