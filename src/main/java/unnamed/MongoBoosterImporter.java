/*
 * Singleton importer for the MongoBooster app.json under the user's home .config folder. It maps
 * each entry of the connections array to one ConnectionInfo. The mapping covers the first host,
 * SSL, auth source and credentials, plus SSH tunnel settings; SSH use and both authentication
 * modes are derived from which values are present.
 */
package unnamed;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MongoBoosterImporter extends JsonConnectionImporter {

	@Override
	public String getSourceName() {
		return "MongoBooster";
	}

	/**
	 * Created eagerly; with a private constructor, getInstance is the only way to obtain an
	 * importer.
	 */
	private static MongoBoosterImporter INSTANCE = new MongoBoosterImporter();

	private MongoBoosterImporter() {
		super();
	}

	@Override
	protected Iterable getSearchPaths() {
		return getDefaultFiles();
	}

	@Override
	protected List parseConnection(Map conn) {
		ConnectionInfo info = new ConnectionInfo();

		/*
		 * Basic connection information
		 */

		// Set connection name
		info.setName(getString(conn, "name").trim());

		// Set host connection information
		info.setHost(getString(conn, "uri", "hosts", 0, "host"));
		// Only the first host of the URI is imported. The port is passed as a string.
		info.setPort(getString(conn, "uri", "hosts", 0, "port"));
		// getBoolean never returns null, so a missing ssl flag unboxes to false.
		info.setUseSsl(getBoolean(conn, "uri", "options", "ssl"));
		info.setAuthDatabase(getString(conn, "uri", "options", "authSource"));

		// Set authentication information
		info.setUserName(getString(conn, "uri", "username"));
		// A password is always set, as an empty array when absent.
		info.setPassword(getStringOrEmpty(conn, "uri", "password").toCharArray(), true);

		/*
		 * SSH + TCP properties
		 */
		String sshHost = getString(conn, "ssh", "server");
		String sshPort = getString(conn, "ssh", "port");
		String sshUserName = getString(conn, "ssh", "username");
		String sshPassword = getStringOrEmpty(conn, "ssh", "password");
		String sshPrKeyPath = getString(conn, "ssh", "keyPath");
		String sshPrKeyPass = getStringOrEmpty(conn, "ssh", "passphrase");
		// SSH is on when any of server, username, password, key path or passphrase is non-empty.
		// The port does not count: an entry with only ssh.port 22 leaves SSH off.
		boolean useSsh = !(sshHost.isEmpty() && sshUserName.isEmpty() && sshPassword.isEmpty()
				&& sshPrKeyPath.isEmpty() && sshPrKeyPass.isEmpty());

		// Set SSH information
		info.setUseSsh(useSsh);
		// Address, port and username are copied even when SSH is off.
		info.setSshAddress(sshHost);
		info.setSshPort(sshPort);
		info.setSshUserName(sshUserName);
		// The SSH password is set only when non-empty, so an empty value leaves the
		// ConnectionInfo's existing one in place.
		if (!sshPassword.isEmpty()) {
			info.setSshPassword(sshPassword.toCharArray(), true);
		}
		if (!sshPrKeyPass.isEmpty()) {
			info.setSshKeyPassword(sshPrKeyPass.toCharArray(), true);
			info.setUseSshKeyPassword(true);
		} else {
			info.setUseSshKeyPassword(false);
		}
		// A key path selects PRIVATE_KEY authentication; without one, PASSWORD is used even when
		// SSH is off.
		if (sshPrKeyPath.isEmpty()) {
			info.setSshAuthMode(CredentialType.PASSWORD);
		} else {
			info.setSshAuthMode(CredentialType.PRIVATE_KEY);
			info.setSshPrivateKeyPath(sshPrKeyPath);
		}

		/*
		 * Authentication properties
		 */

		boolean hasDbAuth = !info.getUserName().isEmpty() && info.getPassword() != null && info.getPassword().length > 0;
		// NORMAL needs both a non-empty username and a non-empty password. Username "admin" with
		// no password gives NONE.
		if (hasDbAuth) {
			info.setAuthenticationMode(AuthMechanism.NORMAL);
		} else {
			info.setAuthenticationMode(AuthMechanism.NONE);
		}

		// Returns a fixed-size list of one element.
		return Arrays.asList(info);
	}

	protected List getDefaultFiles() {
		List files = new ArrayList<>();
		// A new list is built on each call, so callers may modify it.
		files.add(Paths.get(System.getProperty("user.home"), ".config", "MongoBooster", "app.json"));
		return files;
	}

	/**
	 * Looks up the value; a missing value yields an empty string.
	 */
	protected String getStringOrEmpty(Object source, Object... path) {
		return StringUtils2.nullToEmpty(getValue(source, path));
	}

	public static MongoBoosterImporter getInstance() {
		return INSTANCE;
	}

}
