/*
 * Drives ConnectionManager, wrapped around MongoDbConnector, against MongoStub servers that bind
 * free ports, and checks that connectDirect returns a live DatabaseConnection, that disconnect
 * closes it, and that refusals surface as ConnectionException2. Each test builds a ConnectionInfo
 * with direct, adds login, SSH, TLS or replica-set settings, connects, asserts and disconnects.
 * The stubs sit in try-with-resources so they stop even when an assertion fails. Key pairs and
 * certificates are generated per test with BouncyCastle and written as PEM files into fresh temp
 * directories. The last test needs no server: it checks that describeAll output comes back intact
 * through parseUris.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.FileWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;
import stubs.ssh.SshStub;

/**
 * Connecting through the connection manager and MongoDbConnector, as the program does, to MongoDB
 * stand-ins: with a login (SCRAM, LDAP PLAIN, X.509), through an SSH tunnel, over TLS and to a replica set.
 */
class MongoDbConnectorTest {

	/**
	 * JUnit 5 creates a new test instance per method by default, so each test gets its own manager
	 * and no connection state carries over between tests.
	 */
	private final ConnectionManager manager = new ConnectionManager(new MongoDbConnector());

	/**
	 * Single-server settings on the loopback address; callers mutate the returned object to add
	 * login, SSH or TLS options.
	 */
	private static ConnectionInfo direct(int port) {
		ConnectionInfo info = new ConnectionInfo();
		info.setName("test");
		info.setServer(new ConnectOptions("127.0.0.1", port));
		return info;
	}

	/**
	 * Mutates and returns the same object so it chains onto direct; the user and auth database are
	 * the admin account the login tests start their stubs with.
	 */
	private static ConnectionInfo withLogin(ConnectionInfo info, String password) {
		info.setAuthenticationMode(AuthMechanism.NORMAL);
		info.setUserName("admin");
		info.setAuthDatabase("admin");
		info.setPassword(password.toCharArray(), false);
		return info;
	}

	/**
	 * Creates the database by writing one document through the plain driver, so it shows up in
	 * getDatabaseNames. It always logs in with the fixed admin account, so it only works on stubs
	 * started with that account.
	 */
	private static void insert(int port, String database) {
		MongoCredential admin = MongoCredential.createCredential("admin", "admin", "secret".toCharArray());
		try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", port), admin, MongoClientOptions.builder().build())) {
			client.getDB(database).getCollection("items").insert(new BasicDBObject("a", 1));
		}
	}

	@Test
	void connectWithLoginListsTheDatabases() throws Exception {
		// Port 0 lets the stub choose a free port, read back with getPort; the two strings are the
		// account that the later login must match.
		try (MongoStub mongo = MongoStub.start(0, "admin", "secret")) {
			insert(mongo.getPort(), "shop");

			DatabaseConnection connection = manager.connectDirect(withLogin(direct(mongo.getPort()), "secret"));
			assertTrue(connection.getDatabaseNames().contains("shop"));
			assertEquals("5.0.0", connection.getServerVersion());
			// A ConnectionInfo holding one ConnectOptions is reported in DIRECT mode.
			assertEquals(ServerType2.DIRECT, connection.getInfo().getConnectionMode());

			manager.disconnect(connection);
			assertFalse(connection.isConnected());
		}
	}

	@Test
	void wrongPasswordIsReported() throws Exception {
		try (MongoStub mongo = MongoStub.start(0, "admin", "secret")) {
			ConnectionException2 error = assertThrows(ConnectionException2.class,
					() -> manager.connectDirect(withLogin(direct(mongo.getPort()), "wrong")));
			// The message must name the authenticating step, so a refused login is told apart from
			// an unreachable server; the second argument prints the actual message when the check
			// fails.
			assertTrue(error.getMessage().contains("authenticating"), error.getMessage());
		}
	}

	@Test
	void connectThroughAnSshTunnel() throws Exception {
		// The Mongo stub takes no login here, so only the SSH side authenticates; the SSH stub
		// accepts the user and password set below.
		try (MongoStub mongo = MongoStub.start(0, null, null);
				SshStub ssh = SshStub.start(0, "tunnel", "pass", null)) {
			ConnectionInfo info = direct(mongo.getPort());
			// The Mongo address stays the loopback address and the stub's port; with SSH on, that
			// address is reached from the SSH server's side.
			info.setUseSsh(true);
			info.setSshAddress("127.0.0.1");
			info.setSshPort(ssh.getPort());
			info.setSshUserName("tunnel");
			info.setSshAuthMode(CredentialType.PASSWORD);
			info.setSshPassword("pass".toCharArray(), false);

			DatabaseConnection connection = manager.connectDirect(info);
			assertTrue(connection.isConnected());
			// The driver talks to the local end of the forward, not to the server's own port.
			PortForwarder tunnel = SshSessionManager.openPortForward(info, "127.0.0.1", mongo.getPort());
			// A second forward to the same target opens on a different local port than the
			// server's own one.
			assertTrue(tunnel.isActive());
			assertTrue(tunnel.getLocalPort() != mongo.getPort());
			tunnel.close();
			// The session is fetched before disconnecting so the test can check afterwards that
			// disconnect closed it.
			SshSessionManager session = SshSessionManager.getSession(info);
			manager.disconnect(connection);
			assertFalse(session.isOpen(), "disconnecting closes the SSH session");
		}
	}

	@Test
	void sshTunnelLogsInWithAPrivateKey() throws Exception {
		Path dir = Files.createTempDirectory("sshkey");
		// The private key is written as unencrypted PEM, and the public half goes into
		// authorized_keys as a single newline-ended OpenSSH line built by sshd's PublicKeyEntry.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Path privateKey = dir.resolve("id_rsa");
		try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(privateKey.toFile()))) {
			writer.writeObject(pair.getPrivate());
		}
		Path authorizedKeys = dir.resolve("authorized_keys");
		Files.writeString(authorizedKeys, org.apache.sshd.common.config.keys.PublicKeyEntry.toString(pair.getPublic()) + "\n");

		try (MongoStub mongo = MongoStub.start(0, null, null);
				SshStub ssh = SshStub.start(0, "tunnel", "unused", authorizedKeys)) {
			ConnectionInfo info = direct(mongo.getPort());
			info.setUseSsh(true);
			info.setSshAddress("127.0.0.1");
			info.setSshPort(ssh.getPort());
			info.setSshUserName("tunnel");
			info.setSshAuthMode(CredentialType.PRIVATE_KEY);
			info.setSshPrivateKeyPath(privateKey.toString());
			// The key file has no passphrase, so no key password is set.
			info.setUseSshKeyPassword(false);

			DatabaseConnection connection = manager.connectDirect(info);
			assertTrue(connection.isConnected());
			manager.disconnect(connection);
		}
	}

	@Test
	void connectOverTlsTrustingTheServersCertificateFile() throws Exception {
		Path dir = Files.createTempDirectory("tls");
		Path key = dir.resolve("key.pem");
		Path cert = dir.resolve("cert.pem");
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// A self-signed certificate valid from one minute ago (60000 ms) to one hour ahead
		// (3600000 ms), so small clock offsets don't fail it.
		X500Name name = new X500Name("CN=localhost");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name, pair.getPublic());
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost") }));
		try (JcaPEMWriter keyWriter = new JcaPEMWriter(new FileWriter(key.toFile()));
				JcaPEMWriter certWriter = new JcaPEMWriter(new FileWriter(cert.toFile()))) {
			keyWriter.writeObject(pair.getPrivate());
			certWriter.writeObject(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		}

		// The string form of start passes command-line options; here the server presents the
		// generated key and certificate over TLS.
		try (MongoStub mongo = MongoStub.start("--port", "0", "--ssl-key", key.toString(), "--ssl-cert", cert.toString())) {
			ConnectionInfo info = direct(mongo.getPort());
			info.setUseSsl(true);
			// Because the certificate is self-signed, trusting the file that holds it is enough
			// for the handshake.
			info.setCertPreference(RootCaSource.FROM_FILE);
			info.setRootCaCertPath(cert.toString());

			DatabaseConnection connection = manager.connectDirect(info);
			assertTrue(connection.isConnected());
			assertEquals("5.0.0", connection.getServerVersion());
			manager.disconnect(connection);
		}
	}

	@Test
	void ldapLoginListsTheDatabasesAndRefusesAWrongPassword() throws Exception {
		try (MongoStub mongo = MongoStub.start(0, "admin", "secret")) {
			insert(mongo.getPort(), "shop");
			ConnectionInfo info = direct(mongo.getPort());
			// LDAP mode sets no auth database, and the listing below must include $external.
			info.setAuthenticationMode(AuthMechanism.LDAP);
			info.setUserName("admin");
			info.setPassword("secret".toCharArray(), false);

			DatabaseConnection connection = manager.connectDirect(info);
			assertTrue(connection.getDatabaseNames().containsAll(List.of("shop", "$external")));
			manager.disconnect(connection);

			// The same info is reused, so only the password differs from the login that just
			// succeeded.
			info.setPassword("wrong".toCharArray(), false);
			assertThrows(ConnectionException2.class, () -> manager.connectDirect(info));
		}
	}

	/** A certificate for the subject, signed by the issuer's key (self-signed when the issuer is the subject). */
	private static X509CertificateHolder certificate(String subject, KeyPair pair, String issuer, PrivateKey signer) throws Exception {
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), new X500Name(subject), pair.getPublic());
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(subject.equals(issuer)));
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer));
	}

	/**
	 * Writes the objects in the order given into one PEM file and returns its absolute path;
	 * server.pem gets key then certificate, the client files certificate then key.
	 */
	private static Path pem(Path file, Object... objects) throws Exception {
		try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(file.toFile()))) {
			for (Object o : objects) {
				writer.writeObject(o);
			}
		}
		return file.toAbsolutePath();
	}

	@Test
	void x509LoginTakesTheUserOfTheClientCertificate() throws Exception {
		// The client certificate goes into a BKS key store, as AppRunner registers BouncyCastle at start.
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		Path dir = Files.createTempDirectory("x509");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Four RSA pairs from one generator: the CA, the server and two clients, all signed by the
		// same CA.
		KeyPair ca = generator.generateKeyPair(), server = generator.generateKeyPair(), alice = generator.generateKeyPair(), mallory = generator.generateKeyPair();
		Path caFile = pem(dir.resolve("ca.pem"), certificate("CN=Test CA", ca, "CN=Test CA", ca.getPrivate()));
		pem(dir.resolve("server.pem"), server.getPrivate(), certificate("CN=localhost", server, "CN=Test CA", ca.getPrivate()));
		Path aliceFile = pem(dir.resolve("alice.pem"), certificate("CN=alice", alice, "CN=Test CA", ca.getPrivate()), alice.getPrivate());
		Path malloryFile = pem(dir.resolve("mallory.pem"), certificate("CN=mallory", mallory, "CN=Test CA", ca.getPrivate()), mallory.getPrivate());

		// The server presents server.pem and checks client certificates against the CA file.
		try (MongoStub mongo = MongoStub.start("--port", "0", "--ssl-key", dir.resolve("server.pem").toString(), "--ssl-ca", caFile.toString())) {
			ConnectionInfo info = direct(mongo.getPort());
			info.setUseSsl(true);
			info.setCertPreference(RootCaSource.FROM_FILE);
			info.setRootCaCertPath(caFile.toString());
			// With the default login mode the first client certificate serves only the TLS
			// handshake, so this connection can create the matching user in $external.
			info.setClientCertPath(aliceFile.toString());
			DatabaseConnection open = manager.connectDirect(info);
			((com.mongodb.MongoClient) open.getClient()).getDatabase("$external")
					.runCommand(new org.bson.Document("createUser", "CN=alice").append("roles", List.of()));
			manager.disconnect(open);

			// Switching to X509 with the subject as user name now authenticates by certificate.
			info.setAuthenticationMode(AuthMechanism.X509);
			info.setUserName("CN=alice");
			DatabaseConnection connection = manager.connectDirect(info);
			assertTrue(connection.isConnected());
			manager.disconnect(connection);

			// The second certificate is signed by the same CA, so TLS still succeeds; the refusal
			// comes from no user existing in $external for its subject.
			info.setClientCertPath(malloryFile.toString());
			info.setUserName("CN=mallory");
			assertThrows(ConnectionException2.class, () -> manager.connectDirect(info));
		}
	}

	@Test
	void connectToAReplicaSetFindsItsMembers() throws Exception {
		// Two free ports are reserved by binding port 0 and released when the sockets close, so
		// both stubs can be given the full member list before either starts.
		int first, second;
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			first = a.getLocalPort();
			second = b.getLocalPort();
		}
		String members = "127.0.0.1:" + first + ",127.0.0.1:" + second;
		// Both stubs get the same set name and member list; the first port is expected to become
		// primary.
		try (MongoStub primary = MongoStub.start("--port", "" + first, "--replset", "rs0", "--members", members);
				MongoStub secondary = MongoStub.start("--port", "" + second, "--replset", "rs0", "--members", members)) {
			ConnectionInfo info = new ConnectionInfo();
			info.setConnectionMode(ServerType2.MULTI);
			// MULTI mode with both members as seeds.
			info.setServers(List.of(new ConnectOptions("127.0.0.1", first), new ConnectOptions("127.0.0.1", second)));

			DatabaseConnection connection = manager.connectDirect(info);
			List<ConnectOptions> servers = connection.getServers();
			assertEquals(2, servers.size());
			// After connecting, getServers holds ReplicaMember entries carrying status; the filter
			// keeps those whose status marks them primary.
			List<ReplicaMember> primaries = servers.stream().map(ReplicaMember.class::cast)
					.filter(m -> m.getStatus().primary).collect(Collectors.toList());
			// List.copyOf turns the list into a List of ConnectOptions for comparison, so the
			// primary must equal a plain ConnectOptions with the first port.
			assertEquals(List.of(new ConnectOptions("127.0.0.1", first)), List.copyOf(primaries));
			assertEquals("rs0", primaries.get(0).getStatus().replicaSetName);
			assertEquals(ServerType2.MULTI, connection.getInfo().getConnectionMode());
			manager.disconnect(connection);
		}
	}

	@Test
	void exportedUriFileIsImportedBack() throws Exception {
		// Port 27017 is only written and read back here; no server is contacted.
		ConnectionInfo login = withLogin(direct(27017), "pw");
		login.setName("With login");
		ConnectionInfo replicaSet = new ConnectionInfo();
		replicaSet.setName("Set");
		replicaSet.setConnectionMode(ServerType2.MULTI);
		replicaSet.setServers(List.of(new ConnectOptions("h1", 27018), new ConnectOptions("h2", 27019)));
		Path file = Files.createTempFile("connections", ".uri");
		// The text goes through a real file, so parseUris reads exactly what describeAll wrote.
		Files.writeString(file, manager.describeAll(List.of(login, replicaSet), true, true));

		// parseUris returns a raw List, so each entry is cast; the order matches the list given to
		// describeAll.
		List imported = manager.parseUris(Files.readString(file));
		assertEquals(2, imported.size());
		ConnectionInfo first = (ConnectionInfo) imported.get(0);
		assertEquals("With login", first.getName());
		assertEquals("admin", first.getUserName());
		// The password comes back, so the exported text carries it.
		assertEquals("pw", new String(first.getPassword()));
		assertEquals(AuthMechanism.NORMAL, first.getAuthenticationMode());
		ConnectionInfo second = (ConnectionInfo) imported.get(1);
		assertEquals("Set", second.getName());
		assertEquals(ServerType2.MULTI, second.getConnectionMode());
		assertEquals(replicaSet.getServers(), second.getServers());
	}
}
