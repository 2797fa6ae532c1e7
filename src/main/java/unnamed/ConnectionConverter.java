/*
 * Converts a ConnectionInfo to and from an XStream node tree. marshal writes a VERSION node first,
 * then one child node per setting, and writes empty byte arrays for the four secret fields when
 * passwords are not persisted. unmarshal reads VERSION first, then accepts the other nodes in any
 * order, filling the connection directly or keeping legacy values in locals. Only after every node
 * is read does it run version-gated migrations, in a fixed order, that turn those legacy values
 * into current fields. Last, it derives persistPassword from whether any secret came back
 * non-empty.
 */
package unnamed;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

/**
 * Serializes/Deserializes a connection instance
 */
public class ConnectionConverter implements Converter {
	@Override
	public void marshal(final Object o, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		final ConnectionInfo connection = (ConnectionInfo) o;

		// The version node must be the first child, because unmarshal reads the first child as the
		// version without checking its name.
		writer.startNode("VERSION");
		writer.setValue(ConnectionInfo.blockSize.toString());
		writer.endNode();

		writer.startNode("CI1");
		context.convertAnother(connection.connectionId);
		writer.endNode();

		writer.startNode("CI2");
		writer.setValue(connection.name);
		writer.endNode();

		writer.startNode("CI6");
		writer.setValue(connection.authDatabase);
		writer.endNode();

		writer.startNode("CI7");
		writer.setValue(connection.userName);
		writer.endNode();

		// All four secret nodes are written in both branches, so the node set never changes. With
		// persistPassword false they carry empty arrays, which unmarshal turns back into
		// persistPassword false.
		if (connection.persistPassword) {
			writer.startNode("CI8");
			context.convertAnother(connection.encryptedPassword);
			writer.endNode();
		}
		else {
			writer.startNode("CI8");
			context.convertAnother(new byte[0]);
			writer.endNode();
		}

		writer.startNode("CI9");
		context.convertAnother(connection.connectionUri);
		writer.endNode();

		writer.startNode("CIuseSSH");
		context.convertAnother(connection.useSsh);
		writer.endNode();

		writer.startNode("CIsshAddress");
		writer.setValue(connection.sshAddress);
		writer.endNode();

		writer.startNode("CIsshPort");
		context.convertAnother(connection.sshPort);
		writer.endNode();

		writer.startNode("CIsshAuthMode");
		writer.setValue(connection.sshAuthMode.toString());
		writer.endNode();

		writer.startNode("CIsshUserName");
		writer.setValue(connection.sshUserName);
		writer.endNode();

		if (connection.persistPassword) {
			writer.startNode("CIsshPassword");
			context.convertAnother(connection.encryptedSshPassword);
			writer.endNode();
		}
		else {
			writer.startNode("CIsshPassword");
			context.convertAnother(new byte[0]);
			writer.endNode();
		}

		writer.startNode("CIuseSSL");
		context.convertAnother(connection.useSsl);
		writer.endNode();

		writer.startNode("CIsshPrivateKeyPath");
		writer.setValue(connection.sshPrivateKeyPath);
		writer.endNode();

		if (connection.persistPassword) {
			writer.startNode("CIsshPrivateKeyPassword");
			context.convertAnother(connection.encryptedSshKeyPassword);
			writer.endNode();
		}
		else {
			writer.startNode("CIsshPrivateKeyPassword");
			context.convertAnother(new byte[0]);
			writer.endNode();
		}

		writer.startNode("CIuseSshPrivateKeyPassword");
		context.convertAnother(connection.useSshKeyPassword);
		writer.endNode();

		writer.startNode("CIadvancedMaxConnectionIdleTime");
		context.convertAnother(connection.timeout);
		writer.endNode();

		writer.startNode("CIconnectionMode");
		writer.setValue(connection.connectionMode.toString());
		writer.endNode();

		writer.startNode("CIvisibleDBs");
		context.convertAnother(connection.visibleDatabases);
		writer.endNode();

		writer.startNode("CIauthenticationMode");
		writer.setValue(connection.authenticationMode.toString());
		writer.endNode();

		writer.startNode("CIkerberosKDC");
		writer.setValue(connection.kerberosKdc);
		writer.endNode();

		writer.startNode("CIkerberosRealm");
		writer.setValue(connection.kerberosRealm);
		writer.endNode();

		writer.startNode("CIkerberosServiceName");
		writer.setValue(connection.kerberosServiceName);
		writer.endNode();

		writer.startNode("CIclientCertPath");
		writer.setValue(connection.clientCertPath);
		writer.endNode();

		writer.startNode("CIuseClientCertPassword");
		context.convertAnother(connection.useClientCertPassword);
		writer.endNode();

		if (connection.persistPassword) {
			writer.startNode("CIclientCertPassword");
			context.convertAnother(connection.encryptedClientCertPassword);
			writer.endNode();
		}
		else {
			writer.startNode("CIclientCertPassword");
			context.convertAnother(new byte[0]);
			writer.endNode();
		}

		writer.startNode("CIcolorID");
		context.convertAnother(connection.getColorStoreId());
		writer.endNode();

		writer.startNode("CIrootCACertPath");
		writer.setValue(connection.rootCaCertPath);
		writer.endNode();

		writer.startNode("CIcertificateUsagePreference");
		// Written as a lookup key so that unmarshal can map it back with
		// RootCaSource.fromLookupKey.
		writer.setValue(StringUtils2.toLookupKey(connection.certificatePreference));
		writer.endNode();

		// Servers and read preferences
		writer.startNode("CIserverAddresses");
		// Copies the servers into a fresh ArrayList, so the nested conversion always gets that one
		// list type whatever type servers holds.
		context.convertAnother(new ArrayList<>(connection.servers));
		writer.endNode();

		writer.startNode("CIreadPreference");
		writer.setValue(connection.readPreference.toString());
		writer.endNode();

		writer.startNode("CIsslAllowInvalidHostnames");
		context.convertAnother(connection.allowInvalidHostName);
		writer.endNode();
	}

	@Override
	public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		final ConnectionInfo connection = new ConnectionInfo();

		// Read the file version; legacy versions 1.0.0 and 1.0.1 count as version 0
		reader.moveDown();
		final String versionNumber = reader.getValue();
		reader.moveUp();

		// Worked cases: "1.0.0" or "1.0.1" keep 0. "12" gives 12, so only the below-13 and
		// below-14 migrations run. A non-numeric value is logged and also leaves 0, so every
		// migration runs.
		int fileVersion = 0; // Default value if an older file
		if (!(versionNumber.equals("1.0.0") || versionNumber.equals("1.0.1"))) {
			try {
				fileVersion = Integer.parseInt(versionNumber);
			} catch (NumberFormatException e) {
				Logger.error(e, "Failed to convert the file version to an Integer");
			}
		}

		// These locals hold legacy values instead of applying them at once, because the migrations
		// below need them together and apply only to older file versions. Null, or false for the
		// auth flag, means the node was absent.
		boolean useLegacyNormalAuth = false; // CI5
		ReadPreference2 replicaReadPrefs = null; // CIreplicaReadPrefs
		ReadPreference2 shardReadPrefs = null; // CIshardAdvancedReplicaReadPrefs
		Boolean replicaSet = null; // CIconnectionMode is "replicaset"
		String[] replicaSeeds = null; // CIreplicaSeeds
		Boolean replicaUse = null; // CIreplicaUse
		String individualServerHost = null; // CI3
		String individualServerPort = null; // CI4
		String shardServer = null; // CIshardServer
		Integer shardPort = null; // CIshardPort
		ReplicaMember[] replicaMembers = null; // CIreplicaMembers

		while (reader.hasMoreChildren()) {
			reader.moveDown();

			// Each case consumes exactly one child, so node order does not matter. The moveUp
			// after the switch must run for every case, the default included, to keep the reader
			// on the parent node.
			switch (reader.getNodeName()) {
				case "CI1": {
					connection.connectionId = (UUID) context.convertAnother(connection, UUID.class);
					break;
				}
				case "CI2": {
					connection.name = reader.getValue();
					break;
				}
				case "CI3": {
					individualServerHost = reader.getValue();
					break;
				}
				case "CI4": {
					individualServerPort = reader.getValue();
					break;
				}
				case "CI5": {
					useLegacyNormalAuth = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				case "CI6": {
					connection.authDatabase = reader.getValue();
					break;
				}
				case "CI7": {
					connection.userName = reader.getValue();
					break;
				}
				case "CI8": {
					connection.encryptedPassword = (byte[]) context.convertAnother(connection, byte[].class);
					break;
				}
				case "CI9": {
					connection.connectionUri = (byte[]) context.convertAnother(connection, byte[].class);
					break;
				}
				case "CIuseSSH": {
					connection.useSsh = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				case "CIsshAddress": {
					connection.sshAddress = reader.getValue();
					break;
				}
				case "CIsshPort": {
					try {
						// Parsed from the node text. A missing or non-numeric value falls back to
						// 22 instead of failing the whole load.
						connection.sshPort = Integer.parseInt(reader.getValue());
					} catch (NumberFormatException e) {
						connection.sshPort = 22;
					}
					break;
				}
				case "CIsshAuthMode": {
					connection.sshAuthMode = CredentialType.parse(reader.getValue());
					break;
				}
				case "CIsshUserName": {
					connection.sshUserName = reader.getValue();
					break;
				}
				case "CIsshPassword": {
					connection.encryptedSshPassword = (byte[]) context.convertAnother(connection, byte[].class);
					break;
				}
				case "CIuseSSL": {
					connection.useSsl = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				// Obsolete nodes are consumed here so that they skip the warning in the default
				// case.
				case "CIacceptSelfSignedCerts": {
					// No implementation
					break;
				}
				case "CIreplicaName": {
					// No implementation
					break;
				}
				case "CIsshPrivateKeyPath": {
					connection.sshPrivateKeyPath = reader.getValue();
					break;
				}
				case "CIsshPrivateKeyPassword": {
					connection.encryptedSshKeyPassword = (byte[]) context.convertAnother(connection, byte[].class);
					break;
				}
				case "CIreplicaUse": {
					replicaUse = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				case "CIreplicaReadPrefs": { // Legacy replica set read preference
					replicaReadPrefs = ReadPreference2.parse(reader.getValue());
					break;
				}
				case "CIreplicaSeeds": { // Replicaset legacy, became CIreplicaMembers
					replicaSeeds = (String[]) context.convertAnother(connection, String[].class);
					break;
				}
				case "CIuseSshPrivateKeyPassword": {
					connection.useSshKeyPassword = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				case "CIreplicaMembers": {
					replicaMembers = (ReplicaMember[]) context.convertAnother(connection, ReplicaMember[].class);
					break;
				}
				case "CIadvancedMaxConnectionIdleTime": {
					connection.timeout = (Integer) context.convertAnother(connection, Integer.class);
					break;
				}
				case "CIconnectionMode": {
					// Lower-cased first, so "ReplicaSet" and "replicaset" both match. Any other
					// mode leaves replicaSet null, which sends the read-preference migration to
					// the default.
					final String connectionModeName = reader.getValue().toLowerCase();
					if ("replicaset".equals(connectionModeName)) {
						replicaSet = true; // Distinguishes legacy replica sets from sharded connections
					} else if ("shard".equals(connectionModeName)) {
						replicaSet = false;
					}
					connection.connectionMode = ServerType2.parse(connectionModeName);
					break;
				}
				case "CIshardAdvancedReplicaReadPrefs": { // Legacy shard read preference
					shardReadPrefs = ReadPreference2.parse(reader.getValue());
					break;
				}
				case "CIshardServer": {
					shardServer = reader.getValue();
					break;
				}
				case "CIshardPort": {
					shardPort = (Integer) context.convertAnother(connection, Integer.class);
					break;
				}
				case "CIvisibleDBs": {
					// If the conversion yields anything other than a String array,
					// visibleDatabases keeps the value the new ConnectionInfo started with.
					final Object opts = context.convertAnother(connection, String[].class);
					if (opts instanceof String[]) {
						connection.visibleDatabases = (String[]) opts;
					}
					break;
				}
				case "CIauthenticationMode": {
					connection.authenticationMode = AuthMechanism.parse(reader.getValue());
					break;
				}
				case "CIkerberosKDC": {
					connection.kerberosKdc = reader.getValue();
					break;
				}
				case "CIkerberosRealm": {
					connection.kerberosRealm = reader.getValue();
					break;
				}
				case "CIkerberosServiceName": {
					connection.kerberosServiceName = reader.getValue();
					break;
				}
				// The older x509-prefixed names fall through to the same fields as the current
				// names, so either spelling loads.
				case "CIx509ClientCertPath":
				case "CIclientCertPath": {
					connection.clientCertPath = reader.getValue();
					break;
				}
				case "CIx509UseClientCertPassword":
				case "CIuseClientCertPassword": {
					connection.useClientCertPassword = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				case "CIx509ClientCertPassword":
				case "CIclientCertPassword": {
					connection.encryptedClientCertPassword = (byte[]) context.convertAnother(connection, byte[].class);
					break;
				}
				case "CIx509ServerCACertPath":
				case "CIrootCACertPath": {
					connection.rootCaCertPath = reader.getValue();
					break;
				}
				case "CIcolorID": {
					connection.colorStoreId = (UUID) context.convertAnother(connection, UUID.class);
					break;
				}
				case "CIcertificateUsagePreference": {
					connection.certificatePreference = RootCaSource.fromLookupKey(reader.getValue());
					break;
				}
				case "CIserverAddresses": {
					// Wrapped in a new ArrayList, so servers holds its own ArrayList whatever List
					// type the conversion returned.
					connection.servers = new ArrayList<>((List) context.convertAnother(connection, List.class));
					break;
				}
				case "CIreadPreference": {
					connection.readPreference = ReadPreference2.parse(reader.getValue());
					break;
				}
				case "CIsslAllowInvalidHostnames": {
					connection.allowInvalidHostName = (Boolean) context.convertAnother(connection, Boolean.class);
					break;
				}
				// An unrecognised node is logged with its text and skipped, so it never aborts the
				// load.
				default: {
					Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
				}
			}

			reader.moveUp();
		}

		// If the file is version v6/v7, replica seeds need parsing to members
		if ((6 == fileVersion || 7 == fileVersion) && replicaSeeds != null) {
			// Each stored seed string is parsed into connect options and then into a
			// ReplicaMember. The result replaces any CIreplicaMembers value read from the same
			// file.
			final ArrayList<ReplicaMember> converted = new ArrayList<>();
			// Split up into their individual parts
			for (final String seed : replicaSeeds) {
				converted.add(ReplicaMember.from(ConnectOptions.parse(seed)));
			}

			replicaMembers = converted.toArray(new ReplicaMember[converted.size()]);
		}

		// If file version less than 9, migrate legacy replica set bool to connection type
		if (fileVersion < 9) {
			// This must run before the below-14 step, so that a legacy replicaUse of true has
			// already set MULTI when the server migration switches on connectionMode.
			if (replicaUse != null && replicaUse) {
				connection.connectionMode = ServerType2.MULTI;
			}
		}

		// Upgrade the normal auth boolean to the authentication mode if file prior to version 11
		if (fileVersion < 11) {
			if (useLegacyNormalAuth) {
				connection.authenticationMode = AuthMechanism.NORMAL;
			}
		}

		// If file version less than 13, then migrate the CA certificate and authentication options
		if (fileVersion < 13) {
			// If someone supplied a legacy CA certificate override, set the preference
			if (!connection.rootCaCertPath.isEmpty()) {
				// This must come before the edition check below. On a non-enterprise edition, a
				// legacy CA path therefore ends as ACCEPT_ANY, not FROM_FILE.
				connection.certificatePreference = RootCaSource.FROM_FILE;
			}

			// CA certificates from a file need the enterprise edition, otherwise accept any
			if (RootCaSource.FROM_FILE.equals(connection.certificatePreference) && !EditionState.isEnterprise()) {
				connection.certificatePreference = RootCaSource.ACCEPT_ANY;
			}

			// X.509 requires SSL
			if (AuthMechanism.X509.equals(connection.authenticationMode)) {
				connection.useSsl = true;
			}
		}

		// If file version less than 14, migrate host, port, and replica set members/read preferences to listed servers
		if (fileVersion < 14) {
			// Only DIRECT and MULTI are migrated. Any other mode leaves the server settings as
			// they were read.
			switch (connection.connectionMode) {
				case DIRECT:
					connection.setHost(individualServerHost);

					// Integer.parseInt throws NumberFormatException for a null or non-numeric CI4.
					// A file with CI3 but no CI4 therefore ends with just the host set.
					try {
						connection.setServer(new ConnectOptions(individualServerHost, Integer.parseInt(individualServerPort)));
					} catch (NumberFormatException e) {
						connection.setHost(individualServerHost);
					}
					break;
				case MULTI:
					final List members = new ArrayList<>();
					// Replica members are used when the mode was replicaset. Otherwise a shard
					// server becomes the single endpoint, with 27017 when CIshardPort was absent.
					// With neither, an empty list is set.
					if (replicaSet != null && replicaSet && replicaMembers != null) {
						members.addAll(Arrays.asList(replicaMembers));
					}
					else if (shardServer != null) {
						members.add(new ServerEndpoint(shardServer, shardPort == null ? 27017 : shardPort));
					}
					connection.setServers(members);
					break;
			}

			// Use the replica set or shard read preference if configured, otherwise the default
			if (replicaSet != null && replicaSet && replicaReadPrefs != null) {
				connection.setReadPreference(replicaReadPrefs);
			}
			else if (replicaSet != null && !replicaSet && shardReadPrefs != null) {
				connection.setReadPreference(shardReadPrefs);
			}
			else {
				connection.setReadPreference(ReadPreference2.DEFAULT);
			}
		}

		// persistPassword is derived rather than stored: it is true when any of the four secrets
		// is non-empty. Four empty arrays give false. A non-empty SSH password alone gives true.
		connection.persistPassword = connection.encryptedPassword != null && connection.encryptedPassword.length > 0;
		connection.persistPassword |= connection.encryptedSshPassword != null && connection.encryptedSshPassword.length > 0;
		connection.persistPassword |= connection.encryptedSshKeyPassword != null && connection.encryptedSshKeyPassword.length > 0;
		connection.persistPassword |= connection.encryptedClientCertPassword != null && connection.encryptedClientCertPassword.length > 0;

		return connection;
	}

	@Override
	public boolean canConvert(final Class type) {
		// Matches the exact class only, so subclasses of ConnectionInfo are not handled here.
		return type.equals(ConnectionInfo.class);
	}
}
