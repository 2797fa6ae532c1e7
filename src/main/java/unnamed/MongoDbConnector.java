/*
 * Parses and writes MongoDB connection URIs that carry extra "3t."-prefixed query options, opens
 * MongoClient connections, and runs metadata commands in the background. connect calls
 * connectDirect, which sets up SSH, SSL and Kerberos, builds credentials and the client, and
 * forces a round trip with verifyConnection. It then reads user roles, refreshes servers and
 * connection mode through disconnect, and fills database names and server versions. The
 * ClusterState listener registered on each client is where describeReplicaSet reads cluster
 * members from. Kerberos setup writes JVM-wide properties and static credentials, which the
 * finally blocks of connectDirect and buildSslSocketFactory clear. The load* methods report
 * through callbacks.
 */
package unnamed;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.MongoServerException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ReadPreference;
import com.mongodb.ReplicaSetStatus;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ClusterType;
import com.mongodb.connection.ServerConnectionState;
import com.mongodb.connection.ServerDescription;
import com.mongodb.connection.ServerType;
import com.mongodb.event.ClusterDescriptionChangedEvent;
import com.mongodb.event.ClusterListenerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;
import org.apache.commons.math3.util.Pair;
import org.bson.BSONObject;
import org.ietf.jgss.GSSException;
import org.pmw.tinylog.Logger;

/**
 * A connector for MongoDB connections.
 */
public class MongoDbConnector implements ConnectionManager2 {

    /**
     * Version number that describe writes under URI_VERSION_KEY and parseUri compares against. A
     * URI with extension options but no version key counts as version 1. A lower version only logs
     * a warning; the rest of the parse does not change.
     */
    private static final Integer CURRENT_URI_VERSION = 2;

    // Special URI options we use for persisting the state of a connection
    private static final String URI_VERSION_KEY = "3t.uriVersion";
    /**
     * SSH tunnel group: parseUri reads the other SSH keys only when this one is "true" in any
     * case, and describe writes them only for connections that use SSH.
     */
    private static final String SSH_KEY = "3t.ssh";
    private static final String SSH_ADDRESS_KEY = "3t.sshAddress";
    private static final String SSH_PORT_KEY = "3t.sshPort";
    private static final String SSH_AUTH_MODE_KEY = "3t.sshAuthMode";
    private static final String SSH_PK_PATH_KEY = "3t.sshPKPath";
    private static final String SSH_PK_PASSPHRASE_KEY = "3t.sshPKPassphrase";
    /**
     * Read as enabled unless its value is "false" in any case; describe writes it only when it is
     * false, so a missing key round-trips to true.
     */
    private static final String SSH_USE_PK_PASSPHRASE_KEY = "3t.sshUsePKPassphrase";
    private static final String SSH_PASSWORD_KEY = "3t.sshPassword";
    private static final String SSH_USER_KEY = "3t.sshUser";
    /**
     * parseUri hands the whole value to addVisibleDatabase as one string; describe writes
     * getVisibleDatabasesString here with ampersands replaced.
     */
    private static final String DATABASES_KEY = "3t.databases";
    private static final String REALM_KEY = "3t.realm";
    private static final String KDC_KEY = "3t.kdc";
    /**
     * describe URL-encodes the name as UTF-8 and parseUri decodes it, so names containing spaces
     * or ampersands survive inside the query string.
     */
    private static final String CONNECTION_NAME_KEY = "3t.connection.name";
    private static final String DEFAULT_COLOR_KEY = "3t.defaultColor";
    private static final String CLIENT_CERT_PATH_KEY = "3t.clientCertPath";
    private static final String CLIENT_CERT_PASSWORD_KEY = "3t.clientCertPassword";
    /**
     * parseUri turns the flag on when this key says "true" or when a client certificate password
     * is present; describe writes the key only when the flag is false.
     */
    private static final String USE_CLIENT_CERT_PASSWORD_KEY = "3t.useClientCertPassword";
    private static final String ROOT_CA_PATH_KEY = "3t.rootCAPath";
    private static final String CERTIFICATE_PREFERENCE_KEY = "3t.certificatePreference";
    /**
     * parseUri prefers this key over SHARDED_KEY. describe writes both, so a reader that only
     * knows the sharded flag still sees MULTI connections.
     */
    private static final String CONNECTION_MODE_KEY = "3t.connectionMode";
    private static final String X509_ROOT_CA_PATH_KEY = "3t.x509RootCAPath";
    private static final String SSL_SELF_SIGNED_CERTS_KEY = "3t.sslSelfSignedCerts";
    private static final String RS_CONNECT_TO_KEY = "3t.rsConnectTo";
    private static final String RS_PREFERRED_MEMBER_KEY = "3t.rsPreferredMember";
    /**
     * Consulted by parseUri only when no connection mode option is present; only "true" in any
     * case maps to MULTI.
     */
    private static final String SHARDED_KEY = "3t.sharded";
    /**
     * The X509_* keys are only read as fallbacks after their plain counterparts by
     * firstNonEmptyValue; describe never writes the X509_* forms.
     */
    private static final String X509_CLIENT_CERT_PATH_KEY = "3t.x509ClientCertPath";
    private static final String X509_CLIENT_CERT_PASSWORD_KEY = "3t.x509ClientCertPassword";
    private static final String X509_USE_CLIENT_CERT_PASSWORD_KEY = "3t.x509UseClientCertPassword";

    /**
     * Our defs. -> MongoClient.
     */
    private ReadPreference toReadPreference(ReadPreference2 flavor) {
        // Maps the application's choice onto the driver's untagged singleton preferences. DEFAULT
        // and any value not listed become primary, so only the five named modes survive a round
        // trip through toReadPreferenceMode.
        switch (flavor) {
            case PRIMARY:
                return ReadPreference.primary();
            case PRIMARY_PREFERRED:
                return ReadPreference.primaryPreferred();
            case SECONDARY:
                return ReadPreference.secondary();
            case SECONDARY_PREFERRED:
                return ReadPreference.secondaryPreferred();
            case NEAREST:
                return ReadPreference.nearest();
            // DEFAULT is PRIMARY
            default:
                return ReadPreference.primary();
        }
    }

    /**
     * MongoClient -> Our defs.
     */
    private ReadPreference2 toReadPreferenceMode(ReadPreference preference) {
        // A URI without a readPreference option yields null here; it maps to DEFAULT, which
        // toReadPreference later turns into primary.
        if (preference == null) return ReadPreference2.DEFAULT;
        if (preference.equals(ReadPreference.primary())) {
            return ReadPreference2.PRIMARY;
        } else if (preference.equals(ReadPreference.primaryPreferred())) {
            return ReadPreference2.PRIMARY_PREFERRED;
        } else if (preference.equals(ReadPreference.secondary())) {
            return ReadPreference2.SECONDARY;
        } else if (preference.equals(ReadPreference.secondaryPreferred())) {
            return ReadPreference2.SECONDARY_PREFERRED;
        } else if (preference.equals(ReadPreference.nearest())) {
            return ReadPreference2.NEAREST;
        } else {
            // Preferences that do not equal one of the untagged singletons, such as one carrying
            // tag sets, are matched only by the driver's mode name; only that name reaches
            // ReadPreference2.parse.
            return ReadPreference2.parse(preference.getName());
        }
    }

    /**
     * Convert an X509 certificate into Base64 encoded PEM
     *
     * @param aCert certificate to encode
     * @return bytes that make up the PEM encoding
     */
    private byte[] toPem(Certificate aCert) throws IOException, CertificateEncodingException {
        // Counts the Base64 characters written on the current line; every 64th character is
        // followed by CRLF. Worked example: a 1000-byte DER certificate encodes to 1336
        // characters, which gives 20 full lines of 64 and a last line of 56 characters.
        int i = 0;

        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] rawCert = aCert.getEncoded();

        // Header, line breaks and footer are written as US-ASCII bytes, matching the ASCII-only
        // Base64 output, so the whole result is PEM text.
        output.write("-----BEGIN CERTIFICATE-----\r\n".getBytes("US-ASCII"));
        for (Byte b : Base64.getEncoder().encode(rawCert)) {
            output.write(b);
            if ((++i) == 64) {
                i = 0;
                output.write("\r\n".getBytes("US-ASCII"));
            }
        }
        // Ends a partial last line, such as the 56-character one in the example. When the length
        // is an exact multiple of 64 the loop already wrote the CRLF, so no empty line appears
        // before the footer.
        if (i != 0) output.write("\r\n".getBytes("US-ASCII"));
        output.write("-----END CERTIFICATE-----\r\n".getBytes("US-ASCII"));
        return output.toByteArray();
    }

    /**
     * Connect to the database.
     *
     * @param info Information used to connect.
     * @param tracker Progress tracker (optional to quickly notify dashboard of status).
     * @return database connection if successful.
     */
    @SneakyThrows
    private DatabaseConnection connectDirect(ConnectionInfo info, ProgressReporter tracker, ConnectOptions opts)
            throws ConnectionException2 {
        // Declared outside the try so the finally block can close a client whose construction
        // succeeded but whose later setup failed.
        MongoClient client = null;
        SocketFactory factory = null;

        Logger.info("Connecting now {0}", new Date());

        // A missing tracker is replaced so every later report call runs without null checks.
        if (tracker == null) tracker = new QueueProgressTracker();
        // Set only just before the return. The finally block uses it to tell a failed attempt,
        // whose client and SSH session must be torn down, from a success that keeps both open.
        boolean success = false;
        try {

            /**
             * Perform the connection...
            */
            try {

                /**
                 * Specify SSH session factory...
                 */
                if (info.isUseSsh()) {
                    tracker.reportSuccessStatus("Configuring SSH tunnel via " + info.getSshAddress() + ":" + info.getSshPort());
                    // The SSH session is opened before the ProxySocketFactory that routes the
                    // driver's sockets through it is created.
                    SshSessionManager.getSession(info);
                    factory = new ProxySocketFactory(info);
                }

                //
                // Define the options with a builder.
                //
                MongoClientOptions.Builder options = new MongoClientOptions.Builder();
                // Every client gets its own ClusterState listener. describeReplicaSet later finds
                // it in the client's options, and without it replica set detection in disconnect
                // throws.
                options.addClusterListener(new ClusterState());

                /**
                 * Create the SSL context for the socket factory if required...
                 */
                SSLSocketFactory overrideSsl = buildSslSocketFactory(info, tracker);
                // A null factory means SSL is off. With SSH, SSL runs over the tunnel because the
                // SSL factory becomes the proxy factory's delegate. The invalid-hostname option is
                // applied only on the path without SSH.
                if (overrideSsl != null) {
                    // if using ssh (i.e. port forwarding) then combine the ssl and ssh socket factories...
                    if (factory instanceof ProxySocketFactory) {
                        ((ProxySocketFactory)factory).setDelegate(overrideSsl);
                    }
                    else {
                        options.sslInvalidHostNameAllowed(info.isSslInvalidHostNameAllowed());
                        factory = overrideSsl;
                    }
                }

                // Without SSH or SSL the driver's default socket factory stays in effect.
                if (factory != null) {
                    options.socketFactory(factory);
                }

                /* Our defs -> MongoClient */
                options.readPreference(toReadPreference(info.getReadPreference()));

                /**
                 * Specify the maximum idle time for a pooled connection...
                 */
                options.maxConnectionIdleTime(info.getTimeout());

                MongoClientOptions clientOptions = options.build();

                // Must run before buildCredential. For Kerberos it registers
                // KerberosCallbackHandler as the default callback handler, and buildCredential
                // throws when that registration is missing.
                configureKerberos(info, tracker);

                /**
                 * Build the credential/principal.
                 */
                MongoCredential credential =  buildCredential(info);
                List<MongoCredential> credentials = new ArrayList<>();
                // Modes for which buildCredential returns null connect with an empty credential
                // list.
                if (null != credential) credentials.add(credential);

                /**
                 * Connect directly now using the above options/credentials.
                 */
                if (ServerType2.DIRECT.equals(info.getConnectionMode()) && null == opts) {
                    // In DIRECT mode without explicit options, the first configured server is
                    // used. With an empty server list, get(0) throws and the outer catch turns the
                    // exception into a ConnectionException2.
                    opts = info.getServers().get(0);
                }

                // With explicit options the client is built on a single ServerAddress. The list
                // form below hands the driver every configured address as a seed list.
                if (opts != null) {
                    tracker.reportSuccessStatus("Connecting to " + opts);
                    ServerAddress address = new ServerAddress(opts.getHost(), opts.getPort());
                    client = new MongoClient(address, credentials, clientOptions);
                } else {
                    // We are connecting to a replica set OR to a ShardRouter...
                    List<ServerAddress> servers = info.getServers().stream()
                        .map(opt -> new ServerAddress(opt.getHost(), opt.getPort()))
                        .collect(Collectors.toList());
                    tracker.reportSuccessStatus("Connecting to server");
                    client = new MongoClient(servers, credentials, clientOptions);
                }

                //
                // Make a simple call that will trigger connect() immediately.
                // Otherwise it is triggered lazily
                //
                verifyConnection(info, client);

                /**
                 * Get the roles for the given user...
                 */
                FunctionLoadResult roles = null;
                // Roles come from a usersInfo command with showPrivileges, run on the auth source
                // and read from the primary. Any exception, or a result that is not ok, leaves
                // roles null; the connection still proceeds.
                if (info.hasAuthentication()) {
                    tracker.reportSuccessStatus("Authenticating as " + info.getUserName());
                    try {
                        BasicDBObject query = new BasicDBObject();
                        query.put("usersInfo", info.getUserName());
                        query.put("showPrivileges", true);
                        CommandResult rolesResult = client.getDB(info.getAuthSource()).command(query, ReadPreference.primary());
                        if (rolesResult.ok()) {
                            CollectionInfo ci = new CollectionInfo();
                            RoleManager.parseUsersInfo(rolesResult, info.getAuthSource(), ci);
                            roles = ci.getUserRoles(info.getUserName());
                        }
                    }
                    catch(Exception ex) {
                        Logger.debug(ex);
                    }
                }

                // Created before the refresh below, because disconnect reads the client and the
                // info from this object.
                final DatabaseConnection connection = new DatabaseConnection(info, client, this);
                tracker.reportSuccessStatus("Reading server status from connection");

                /**
                 * Refresh the server list and the connection mode from the cluster state.
                 */
                disconnect(connection);

                /**
                 * Attempt to detect all databases immediately upon connecting...(necessary)
                 */
                connection.setRoles(roles);
                // Roles were stored just above, before isConnected runs, because isConnected adds
                // the databases named in those roles to the database list.
                tracker.reportSuccessStatus("Detecting accessible databases");
                // preloadCollections is false, so only database names are filled. A false result
                // is reported as no error rather than as a failure.
                if (isConnected(connection, false)) {
                    tracker.reportSuccess();
                }
                else {
                    tracker.reportNoError();
                }

                tracker.setStatus("Detecting MongoDB server version");
                // A null version means buildinfo had no version or failed; it is tolerated and
                // reported as no error.
                String serverVersion = fetchServerVersion(info, client);
                if (serverVersion != null) {
                    connection.setServerVersion(serverVersion);
                    tracker.reportSuccess();
                } else tracker.reportNoError();

                // The feature compatibility version is read only when the connection reports 3.4
                // or newer. A null result again counts as no error.
                if (connection.isVersionAtLeast(3, 4)) {
                    tracker.setStatus("Detecting MongoDB server feature compatibility version");
                    String fcv = fetchFeatureCompatibilityVersion(client);
                    if (fcv != null) {
                        connection.setFeatureCompatibilityVersion(fcv);
                        tracker.reportSuccess();
                    } else tracker.reportNoError();
                }

                tracker.reportFinalStatus("Connected");
                success = true;
                return connection;

            } catch (Exception ex) {
                // Every exception from the steps above is rethrown as ConnectionException2, with a
                // message from buildErrorMessage and the original exception as cause.
                throw new ConnectionException2(buildErrorMessage(ex, info)).withCause(ex);
            } finally {

                /**
                 * Upon any exceptions,
                 * Ensure that the client is closed and any ssh session are closed...
                 */
                if (!success) {
                    // Teardown runs on failure only: the SSH session opened earlier and any client
                    // already built are closed, so no tunnel or connection pool outlives a failed
                    // attempt.
                    SshSessionManager.closeSession(info);
                    if (client != null) client.close();
                }

                /**
                 * Crucially important to clear any global credentials!!
                 */
                KerberosCallbackHandler.clearCredentials();
                Logger.debug(
                    "On a thread {0}, removing sensitive information from the callback handler.",
                    Thread.currentThread().getName()
                );
            }
        } catch(Throwable t) {
            // Sees the wrapped ConnectionException2 and anything thrown from the finally block,
            // reports it to the tracker, and rethrows it unchanged. SneakyThrows lets the
            // Throwable pass without a throws clause.
            tracker.reportFailure(t);
            throw t;
        }
    }

    /**
     * Build a more "user friendly" error message.
     *
     * @param ex Original exception.
     * @param info The connection information.
     *
     * @return A formatted error message.
     */
    private String buildErrorMessage(Exception ex, ConnectionInfo info) {
        // The checks run in order and the first match wins. A null message is turned into an empty
        // string first, so the contains calls never see null.
        String msg = Strings.nullToEmpty(ex.getMessage());
        if (msg.contains("\"errmsg\" : \"unauthorized")) {
            return String.format("Unauthorized access: %s", ex.getMessage());
        } else if (msg.contains("\"errmsg\" : \"auth fail") ||
            msg.contains("\"errmsg\" : \"Authentication failed")
        ) {
            // For X.509, the message quotes the user name and puts the original text on the next
            // line; other modes use the user name/password wording.
            if (info.getAuthenticationMode().equals(AuthMechanism.X509)) {
                return String.format("Authentication failed: \"%s\"%n(%s)", info.getUserName(), ex.getMessage());
            } else {
                return String.format("Authentication failed for user name/password: %s", ex.getMessage());
            }
        } else if (msg.contains("No trusted certificate found")) {
            return "SSL Error: Server's identity could not be verified. Its certificate was not " +
                   "signed by a trusted Root CA.";
        } else if (msg.contains("\"errmsg\" : \"Could not find user ")) {
            return String.format("Unknown user. %s", ex.getMessage());
        } else if (null != ex.getCause() && ex.getCause() instanceof GSSException) {
            GSSException gsse = (GSSException)ex.getCause();
            if (gsse.getMajor() == 13) {
                return "Authentication failed: " + ex.getCause().getMessage();
            } else {
                return gsse.getMessage();
            }
        } else if (!info.isSslInvalidHostNameAllowed() &&
            (msg.contains("CertificateException: No name matching") ||
             msg.contains("CertificateException: No subject alternative names present"))) {
            // The hostname advice is shown only when invalid hostnames are not already allowed,
            // and the raw message is appended after it.
            return "SSL Error: The name on the security certificate is invalid or does not match " +
                "the given hostname. Likely causes are:\n" +
                "  1. You are using the wrong hostname (e.g. make sure you are not connecting via IP).\n" +
                "  2. An SSL certificate is not configured correctly.\n" +
                "  3. You are the target of a MITM (Man-In-The-Middle) attack.\n" +
                "In order to have this error ignored, please enable \"Allow invalid hostnames\" in the SSL tab.\n\n" +
                msg;
        } else {
            // Exceptions that match nothing keep their own message, which may be null.
            return ex.getMessage();
        }
    }

    /**
     * Read the user-provided credentials and the certificate settings and create a
     * SSL socket factory according to the settings.
     */
    @SneakyThrows
    private SSLSocketFactory buildSslSocketFactory(ConnectionInfo info, ProgressReporter tracker) {
        // Returning null tells connectDirect to keep the plain or SSH socket factory.
        if (!info.isUseSsl()) return null;

        // Collect the potenial password string objects so we can clear them later.
        SslSocketFactoryBuilder builder = null;
        SSLSocketFactory factory = null;
        try {
            tracker.reportSuccessStatus("Configuring SSL connection");
            builder = SslSocketFactoryBuilder.create();
            // A client certificate is added only when a path is set. Its password goes to the
            // builder, and wipePasswords clears it in the finally block.
            if (!Strings.isNullOrEmpty(info.getClientCertPath())) {
                builder = builder
                    .setProtocol("TLS")
                    .addProtectedKeyFile(info.getClientCertPath(), info.getClientCertPassword());
            }
            RootCaSource source = info.getCertPreference();
            // Chooses how the server certificate is checked. FROM_FILE trusts the configured root
            // CA file and FROM_OS trusts the system store. Any other preference accepts any
            // certificate.
            switch (source) {
                case FROM_FILE:
                    builder = builder.trustFiles(info.getRootCaCertPath());
                    break;
                case FROM_OS:
                    builder = builder.trustSystemCertificates();
                    // With system certificates, the listener stores each certificate it receives
                    // as PEM bytes on the connection info. Encoding errors are only logged and do
                    // not stop the connection.
                    builder = builder.withListener(cert -> {
                        try {
                            info.setCertificateData(toPem(cert));
                        } catch (IOException ex) {
                            Logger.error(ex, "Failed to create certificate byte stream");
                        } catch (CertificateEncodingException ex) {
                            Logger.error(ex, "Failed to export certificate");
                        }
                    });
                    break;
                default:
                    builder = builder.acceptAnyCertificates();
                    break;
            }
            factory = builder.build();
            return factory;
        }
        catch(SslConfigException ex) {
            // SslConfigException is reported with wording that asks whether the client certificate
            // password was correct; the original text is added in parentheses.
            throw new ConnectionException2(
                String.format(
                    "Failed to decrypt the Client Certificate. Did you provide the correct password? (%s)",
                    ex.getMessage()
                )
            ).withCause(ex);
        }
        catch(KeyStoreException2 ksex) {
            // Key store failures keep their own message, followed by the cause's text in
            // parentheses, or empty parentheses when there is no cause.
            throw new ConnectionException2(
                String.format(
                    "%s (%s)",
                    ksex.getMessage(),
                    ksex.getCause() == null ? "" : ksex.getCause().toString()
                )
            ).withCause(ksex);
        }
        finally {
            /**
             * Crucially important to clear any global credentials!!
             */
            KerberosCallbackHandler.clearCredentials();
            // Runs whether or not build succeeded, so the builder's passwords and the static
            // Kerberos credentials are cleared on every path.
            if (builder != null) {
                builder.wipePasswords();
            }
            Logger.debug(
                "On a thread {0}, removing sensitive information from the callback handler.",
                Thread.currentThread().getName()
            );
        }
    }

    /**
     * Ensure that the newly established connection is functional.
     *
     * @param info Connection information.
     * @param client The opened client.
     */
    @SneakyThrows
    private void verifyConnection(ConnectionInfo info, MongoClient client) {
        try {
            BasicDBObject command = new BasicDBObject();
            command.put("isMaster", 1);
            DB db;
            // External mechanisms (Kerberos, LDAP, X.509) run isMaster against the auth source;
            // all other modes use the test database. The command makes the driver connect and
            // authenticate now instead of on first use, so failures surface inside connectDirect.
            switch(info.getAuthenticationMode()) {
                case KERBEROS:
                case LDAP:
                case X509:
                    db = client.getDB(info.getAuthSource());
                    break;
                default:
                    db = client.getDB("test");
                    break;
            }
            db.command(command);
        }
        catch(Exception ex) {
            // The failure is wrapped without a message of its own; connectDirect wraps it again
            // with a message from buildErrorMessage.
            throw new ConnectionException2(ex);
        }
    }

    /**
     * Attempt to retrieve version of MongoDB server.
     *
     * @param info Connection information.
     * @param client The current MongoClient to use.
     *
     * @return String version of MongoDB server if found, null otherwise.
     */
    private String fetchServerVersion(ConnectionInfo info, MongoClient client) {
        try {
            DB db;
            // Uses the auth source when authenticating, otherwise the test database. Any failure
            // is logged and becomes null, so a missing version never aborts the connection.
            if (info.hasAuthentication()) {
                db = client.getDB(info.getAuthSource());
            } else {
                db = client.getDB("test");
            }
            CommandResult result = db.command("buildinfo");
            if (null != result && result.containsField("version")) {
                // The version field is cast to String. A value of another type throws
                // ClassCastException, which the catch turns into null.
                final String version = (String)result.get("version");
                Logger.debug("Connected to MongoDB server " + version);
                return version;
            } else {
                return null;
            }
        }
        catch(Exception ex) {
            Logger.error(ex, "Failed to discover the version of the DB (buildinfo didn't work).");
            return null;
        }
    }

    /**
     * Attempt to retrieve MongoDB server feature compatibility version.
     *
     * @param client The current MongoClient to use.
     *
     * @return String version of MongoDB server if found, null otherwise.
     */
    private String fetchFeatureCompatibilityVersion(MongoClient client) {
        try {
            // Reads the featureCompatibilityVersion document from the system.version collection of
            // admin. A missing document or version field gives null, and errors are logged and
            // also give null.
            DB db = client.getDB("admin");
            if (null == db) throw new RuntimeException("failed to access admin database");
            DBCollection coll = db.getCollection("system.version");
            if (null == coll) throw new RuntimeException("failed to access system.version collection");
            DBObject query = new BasicDBObject("_id", "featureCompatibilityVersion");
            DBObject result = coll.findOne(query);
            if (null != result && result.containsField("version")) {
                // toString accepts whatever type the version field has.
                String version = result.get("version").toString();
                Logger.debug("MongoDB server compatibility version is " + version);
                return version;
            } else {
                return null;
            }
        }
        catch(Exception ex) {
            Logger.error(ex, "failed to discover the server feature compatibility version.");
            return null;
        }
    }

    /**
     * Build the MongoCredential that we use for the authentication for the connection.
     */
    @SneakyThrows
    private MongoCredential buildCredential(ConnectionInfo info) {
        MongoCredential credential = null;
        switch (info.getAuthenticationMode()) {
            case KERBEROS:
                // Refuses a Kerberos credential unless KerberosCallbackHandler is already the
                // JVM's default callback handler, which configureKerberos sets up. Otherwise JAAS
                // would obtain the login credentials from a different handler.
                if (!KerberosCallbackHandler.class.getCanonicalName().equals(Security.getProperty("auth.login.defaultCallbackHandler"))) {
                    Logger.error(
                        "auth.login.defaultCallbackHandler is configured to {0} but it should not.",
                        Strings.nullToEmpty(Security.getProperty("auth.login.defaultCallbackHandler"))
                    );
                    throw new ConnectionException2(
                    "Authentication failed. Please notify support@vendor.example and provide the code K8.");
                }

                String serviceName = info.getKerberosServiceName();
                // An empty or null service name falls back to the default from ConnectionInfo.
                if (Strings.isNullOrEmpty(serviceName)) {
                    serviceName = ConnectionInfo.defaultKerberosServiceName();
                }

                // Realm and KDC are passed as mechanism properties exactly as stored, without an
                // emptiness check, and host name canonicalization is turned off.
                credential = MongoCredential.createGSSAPICredential(info.getUserName())
                        .withMechanismProperty("SERVICE_NAME", serviceName)
                        .withMechanismProperty("REALM", info.getKerberosRealm())
                        .withMechanismProperty("KDC", info.getKerberosKdc())
                        .withMechanismProperty("CANONICALIZE_HOST_NAME", false);
                break;
            case LDAP:
                // LDAP always authenticates with PLAIN against $external, whatever auth database
                // is configured.
                credential = MongoCredential.createPlainCredential(info.getUserName(), "$external", info.getPassword());
                break;
            case X509:
                // X.509 needs only the user name; no password is passed.
                credential = MongoCredential.createMongoX509Credential(info.getUserName());
                break;
            case NORMAL:
                // NORMAL uses the configured auth database with user name and password. Modes not
                // listed leave the credential null.
                credential = MongoCredential.createCredential(info.getUserName(), info.getAuthDatabase(), info.getPassword());
                break;
        }
        return credential;
    }

    /**
     * Register KerberosCallbackHandler as the default callback handler so that the JAAS login
     * context gets the credentials from it.
     */
    private boolean configureKerberos(ConnectionInfo info, ProgressReporter tracker) {
        // Other modes return false and change nothing; connectDirect ignores the return value.
        if (!info.getAuthenticationMode().equals(AuthMechanism.KERBEROS)) return false;
        tracker.reportSuccessStatus("Setting up Kerberos");

        /**
         * Register our callback handler as the default one if it is not already.
         */
        if (!KerberosCallbackHandler.class.getCanonicalName().equals(Security.getProperty("auth.login.defaultCallbackHandler"))) {
            Logger.debug(
                "On thread {0} and registered {1} as the defaultCallbackHandler.",
                Thread.currentThread().getName(),
                KerberosCallbackHandler.class.getCanonicalName()
            );
            // This is a JVM-wide security property, so once set it stays in effect for every later
            // JAAS login in the process.
            Security.setProperty("auth.login.defaultCallbackHandler", KerberosCallbackHandler.class.getCanonicalName());
        }


        /**
         * Hand the credentials to the callback handler.
         */
        Logger.debug(
            "On a thread {0} and configuring the defaultCallbackHandler",
            Thread.currentThread().getName(),
            KerberosCallbackHandler.class.getCanonicalName()
        );
        // The handler holds these in static state. connectDirect and buildSslSocketFactory clear
        // them in their finally blocks, so they live only for one connection attempt.
        KerberosCallbackHandler.setUsername(info.getUserName());
        KerberosCallbackHandler.setPassword(info.getPassword());

        /** Configure the KDC and the Realm for locating the KDC per JVM */
        if (!Strings.isNullOrEmpty(info.getKerberosKdc())) {
            // KDC and realm are JVM-wide system properties, trimmed and set only when non-empty.
            // An empty value leaves whatever an earlier connection set in place.
            System.setProperty("java.security.krb5.kdc", info.getKerberosKdc().trim());
        }
        if (!Strings.isNullOrEmpty(info.getKerberosRealm())) {
            System.setProperty("java.security.krb5.realm", info.getKerberosRealm().trim());
        }

        /**
         * Toggle the Kerberos debug output.
         */
        boolean debugKerberos = Boolean.getBoolean("DEBUG.ENT");
        // Boolean.getBoolean reads the DEBUG.ENT system property, so JDK Kerberos debug output is
        // on only when that property is "true".
        if (debugKerberos) {
            System.setProperty("sun.security.krb5.debug", "true");
        } else {
            System.setProperty("sun.security.krb5.debug", "false");
        }

        /**
         * Let the login module obtain the credentials instead of requiring them in the subject.
         */
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

        // Configure the "java.security.auth.login.config" so that we can use the JDK's Krb5LoginModule
        if (Strings.isNullOrEmpty(System.getProperty("java.security.auth.login.config"))) {
            // A login configuration is written only when none is set: the bundled
            // Krb5LoginModule.conf resource is copied into a new temp file, and the property
            // points at its absolute path. Later calls find the property set and reuse that file.
            // Failures are only logged.
            try {
                Path tempFile = Files.createTempFile(null, null);
                try (
                    PrintStream output = new PrintStream(new FileOutputStream(tempFile.toFile()));
                ) {
                    output.print(
                        Resources.toString(
                            Resources.getResource("t3/utils/connman/gssapi/Krb5LoginModule.conf"),
                            Charsets.UTF_8
                        )
                    );
                    System.setProperty("java.security.auth.login.config", tempFile.toAbsolutePath().toString());
                    Logger.debug(
                        "Configured java.security.auth.login.config to {0}",
                        System.getProperty("java.security.auth.login.config")
                    );
                }
            }
            catch (Exception ex) {
                Logger.error(ex, "Failed to configure the java.security.auth.login.config");
            }
        }
        return true;
    }

    @Override
    @SneakyThrows
    public DatabaseConnection connect(ConnectionInfo info, ProgressReporter progressTracker, ConnectOptions opts) {
        DatabaseConnection connection = null;

        // ConnectionException2 from connectDirect passes through unchanged. Anything else is
        // wrapped with a prefix naming the target: the options in brackets when given, otherwise
        // the server list.
        try  {
            connection = connectDirect(info, progressTracker, opts);
        }
        catch(ConnectionException2 cullyEx) {
            throw cullyEx;
        }
        catch(Exception ex) {
            throw new ConnectionException2(
                String.format(
                    "%sAn error occurred while trying to connect: %s",
                    opts != null ? "[" + opts.toString() + "] " : info.getServers(),
                    ex.getMessage()
                )
            ).withCause(ex);
        }
        // A null result is turned into a ConnectionException2 whose cause is a
        // NullPointerException.
        if (null == connection) {
            throw new ConnectionException2("An unknown error has occurred while trying to connect")
                .withCause(new NullPointerException("directConnect returned null"));
        }
        return connection;
    }

    /**
     * Close the Mongo client, the connection and its SSH session.
     */
    @Override
    public void close(Object obj) {
        // Only DatabaseConnection objects are handled; null and anything else are ignored. The
        // client is closed first, then the connection, then its SSH session. An exception at any
        // step is logged as a warning and skips the steps after it.
        if (null != obj && obj instanceof DatabaseConnection) {
            try {
                DatabaseConnection connection = (DatabaseConnection) obj;
                MongoClient client = (MongoClient)connection.getClient();
                client.close();
                connection.close();
                SshSessionManager.closeSession(connection.getInfo());
            }
            catch(Exception ex) {
                Logger.warn(ex, "Unexpected exception whilst attempting to close connection.");
            }
        }
    }

    /**
     * Make sure database connection is still valid. Upon doing so, reacquire the database names.
     *
     * @param databaseConnection client to inspect.
     * @return true of valid, false otherwise.
     */
    @Override
    @SneakyThrows
    public boolean isConnected(DatabaseConnection databaseConnection, boolean preloadCollections) {
        // Returns false for null and for a connection whose client is missing or not a
        // MongoClient. Otherwise it returns true after storing the names, or throws
        // ConnectionException2.
        if (databaseConnection == null) return false;
        boolean success = false;
        if (databaseConnection.getClient() != null && databaseConnection.getClient() instanceof MongoClient) {
            final MongoClient client = (MongoClient) databaseConnection.getClient();
            try {
                List<String> names;
                try {
                    // A MongoException while listing leaves an empty list, so the names then come
                    // only from the auth source, roles, settings and $external.
                    names = client.getDatabaseNames();
                } catch (MongoException ex) {
                    names = new ArrayList<>(); // in the event of an error thrown, start with an empty list.
                    Logger.error(ex);
                }

                // The auth database should be included as well (if specified).
                if (databaseConnection.getInfo().hasAuthentication()) {
                    // Each source adds a name only when it is non-empty and not yet present, so no
                    // duplicates are added and new names follow the server's order. Example: the
                    // server returns [admin, shop], the auth source is admin and a role is on
                    // reports; the list becomes [admin, shop, reports].
                    String authDb = databaseConnection.getInfo().getAuthSource();
                    if (!Strings.isNullOrEmpty(authDb) && !names.contains(authDb)) {
                        names.add(authDb);
                    }
                }

                FunctionLoadResult roles = databaseConnection.getRoles();
                if (null != roles) {
                    // Include the databases the user has roles on.
                    for (RoleItem item : roles.getItems()) {
                        String db = item.getDatabase();
                        if (!Strings.isNullOrEmpty(db) && !names.contains(db)) {
                            names.add(db);
                        }
                    }
                }

                // Also include the databases listed in the connection settings.
                for (String db : databaseConnection.getInfo().getVisibleDatabases()) {
                    if (!Strings.isNullOrEmpty(db) && !names.contains(db)) {
                        names.add(db);
                    }
                }

                // Enterprise editions always list $external; other editions add it only for the
                // external login modes.
                if (EditionState.isEnterprise()) {
                    if (!names.contains("$external")) {
                        names.add("$external");
                    }
                }
                else {
                    // Add the $external database for the corresponding kinds of logins that require it
                    switch (databaseConnection.getInfo().getAuthenticationMode()) {
                        case KERBEROS:
                        case LDAP:
                        case X509:
                            if (!names.contains("$external")) {
                                names.add("$external");
                            }
                            break;
                        default:
                            break;
                    }
                }
                databaseConnection.setDatabaseNames(names);
                if (preloadCollections) {
                    // Preloading runs on its own named thread over the names just stored, loading
                    // each database's collections. isConnected returns without waiting for it.
                    Runnable load = () -> {
                        for(final String db : databaseConnection.getDatabaseNames()) {
                            databaseConnection.loadCollections(db, true, null);
                        }
                    };
                    new NamedThread(load, "MongoDBConnector::preloadCollections").start();
                }
                success = true;
            } catch (MongoServerException | MongoTimeoutException mex) {
                throw new ConnectionException2("Connection error: " + mex.getMessage()).withCause(mex);
            } catch (Exception ex) {
                throw new ConnectionException2(
                    "Failed to acquire database/collection names: " + ex.getMessage()
                ).withCause(ex);
            }
        }
        return success;
    }

    @Override
    public void loadCollections(
        final DatabaseConnection connection, final String database,
        final Function onSuccess, final Function onDetailedFailure
    ) {
        // Execute the call in a background thread and notify when returned.
        Runnable async = () -> {
            // On the background thread, each entry from listCollections becomes one NodeInfo, and
            // the finished list goes to onSuccess.
            List<NodeInfo> nodes = new ArrayList<>();

            // For $external, onSuccess first receives this list while it is still empty; the
            // listing below then runs anyway and calls onSuccess again.
            if ("$external".equals(database)) {
                // Report an empty list for the $external database first.
                if (onSuccess != null) onSuccess.apply(nodes);
            }

            BsonConverter converter = new BsonConverter();
            MongoClient client = (MongoClient) connection.getClient();
            DB db = client.getDB(database);

            for (DBObject dbObject : client.getDatabase(database).listCollections(BasicDBObject.class)) {
                NodeInfo node = new NodeInfo();
                Object nameObj = dbObject.get("name");
                // Fields of an unexpected type are skipped, leaving the node's name, kind or
                // details unset.
                if (nameObj instanceof String) {
                    node.name = (String) nameObj;
                }
                Object typeObj = dbObject.get("type");
                if (typeObj instanceof String) {
                    // The type is trimmed and lowercased. "collection" and "view" map to their
                    // kinds, any other string maps to OTHER, and a missing type leaves the kind
                    // unset.
                    String type = ((String)typeObj).trim().toLowerCase();
                    if (type.equals("collection")) {
                        node.kind = NodeKind.COLLECTION;
                    } else if (type.equals("view")) {
                        node.kind = NodeKind.VIEW;
                    } else {
                        node.kind = NodeKind.OTHER;
                    }
                }
                Object options = dbObject.get("options");
                if (options instanceof BSONObject) {
                    // The collection's options become a tree rooted at a node named "options".
                    node.details = BsonConverter.toTree((BSONObject)options, "options");
                }
                nodes.add(node);
            }

            if (onSuccess != null) onSuccess.apply(nodes);
        };

        // Report errors of the background call.
        Function<String, Void> syncer = (rejectError) -> {
            // Receives an error text. Null or empty text means no error; otherwise the text is
            // prefixed with the database name and passed to onDetailedFailure, if one was given.
            if (!Strings.isNullOrEmpty(rejectError) && onDetailedFailure != null) {
                onDetailedFailure.apply(
                    "Failed to read collection names for database " +
                        database + ":\n\n" + rejectError);
            }
            return null;
        };

        BackgroundTaskRunner.runAsync(async, syncer);
    }

    /**
     * Read the index names of a collection.
     *
     * @param connection The active database connection.
     * @param database Name of database to inspect.
     * @param collection Name of collection to inspect.
     * @param onSuccess Callback to apply upon success.
     * @param onDetailedFailure Callback to apply upon failure.
     */
    @Override
    public void loadIndexNames(
        final DatabaseConnection connection, final String database, final String collection,
        final Function onSuccess, final Function onDetailedFailure
    ) {
        // Execute the call in a background thread and notify when returned.
        Runnable async = () -> {
            MongoClient client = (MongoClient) connection.getClient();
            DB db = client.getDB(database);
            DBCollection dbCollection = db.getCollection(collection);
            // getIndexInfo returns one document per index. Only documents with a name field
            // contribute, in the order returned.
            List<DBObject> results = dbCollection.getIndexInfo();

            List<String> fields = new ArrayList<>();
            for (DBObject result : results) {
                if (result.containsField("name")) {
                    String name = (String) result.get("name");
                    fields.add(name);
                }
            }
            if (onSuccess != null) {
                onSuccess.apply(fields);
            }
        };

        // Report errors of the background call.
        Function<String, Void> syncer = (rejectError) -> {
            // The error text is prefixed with database.collection before reaching the failure
            // callback.
            if (!Strings.isNullOrEmpty(rejectError) && onDetailedFailure != null) {
                rejectError = "Failed to read index names for " + database + "." + collection + ":\n\n" + rejectError;
                onDetailedFailure.apply(rejectError);
            }
            return null;
        };

        BackgroundTaskRunner.runAsync(async, syncer);
    }

    @Override
    public void loadDatabaseStats(final DatabaseConnection connection, final String database, final Function onSuccess, final Function onDetailedFailure) {
        Runnable async = () -> {
            MongoClient client = (MongoClient) connection.getClient();
            DB db = client.getDB(database);

            // A scale of 1 keeps sizes in bytes; scaleSizeFields then formats them for display.
            CommandResult result = db.command(new BasicDBObject("dbStats", 1).append("scale", 1));
            Document2 stats = null;
            if (result != null) {
                stats = BsonConverter.toTree(result, "");
            }
            if (onSuccess != null) onSuccess.apply(scaleSizeFields(stats));
        };
        // Errors are passed on unchanged, without the prefix the collection and index loaders add.
        Function<String, Void> syncer = (rejectError) -> {
            if (!Strings.isNullOrEmpty(rejectError) && onDetailedFailure != null) {
                onDetailedFailure.apply(rejectError);
            }
            return null;
        };
        BackgroundTaskRunner.runAsync(async, syncer);
    }

    /**
     * HACK: this is for presentation only!
     */
    private Document2 scaleSizeFields(Document2 stats) {
         // Only the displayed value changes: each listed size field gets a supplier that formats
         // its raw number, and the supplier itself reads the number back through getValue.
         String fields [] = {
            "avgObjSize",
            "dataSize",
            "storageSize",
            "indexSize",
            "fileSize",
            "extentFreeList.totalSize",
        };

        for(String fieldName : fields) {
            final ComparisonNode node = stats.getField(fieldName);
            // Fields missing from the stats are skipped.
            if (node != null) {
                node.setValueSupplier(() -> ListFormatter.formatSize((Number)node.getValue()));
            }
        }
        final String nsSizeField = "nsSizeMB";
        final ComparisonNode nsSizeNode = stats.getField(nsSizeField);
        if (nsSizeNode != null) {
            // nsSizeMB is multiplied by 1,000,000 before formatting. For example, a value of 16 is
            // shown as the formatted size of 16,000,000 bytes. longValue truncates a fractional
            // value first.
            nsSizeNode.setValueSupplier(
                () -> ListFormatter.formatSize(1000000L * ((Number)nsSizeNode.getValue()).longValue())
            );
        }
        return stats;
    }

    @Override
    public void loadCollectionStats(DatabaseConnection connection, String databaseName, String collectionName, Function onSuccess, Function onDetailedFailure) {
        Runnable async = () -> {
            MongoClient client = (MongoClient) connection.getClient();
            DB db = client.getDB(databaseName);
            DBCollection collection = db.getCollection(collectionName);
            DBObject command = new BasicDBObject();
            // collStats with a scale of 1.0 keeps sizes in bytes. The whole result becomes one
            // tree, with no size formatting.
            command.put("collStats", collectionName);
            command.put("scale", 1d);
            CommandResult result = db.command(command);
            Document2 stats = null;
            if (result != null) {
                stats = BsonConverter.toTree(result, "");
            }
            if (onSuccess != null) onSuccess.apply(stats);
        };
        Function<String, Void> syncer = (rejectError) -> {
            if (!Strings.isNullOrEmpty(rejectError) && onDetailedFailure != null) {
                onDetailedFailure.apply(rejectError);
            }
            return null;
        };
        BackgroundTaskRunner.runAsync(async, syncer);
    }

    @Override
    public void loadAllCollectionStats(final DatabaseConnection connection, final String database, final Function onSuccess, final Function onDetailedFailure) {
        Runnable async = () -> {
            BsonConverter converter = new BsonConverter();
            MongoClient client = (MongoClient) connection.getClient();
            DB db = client.getDB(database);
            int i = 1;
            // Builds one entry under the connection's root node, titled with the database name,
            // holding one document per collection.
            FieldEntry all = new DefaultImportStatus(null, null, null);
            all.setParent(connection.getRootNode());
            all.setTitle(database);
            all.setDescription("All Collections");
            for (String collectionName : db.getCollectionNames()) {
                // Each collection document's name is built from the counter and the collection
                // name; its first field holds the plain collection name.
                Document2 c = new Document2("("+i+") {" + collectionName + "}", "Collection");
                c.addChild(new ComparisonNode("Collection", ValueType.STRING, collectionName));
                all.addEntry(c);
                // Each field of getStats is copied only when the result contains it, so servers
                // that omit a field simply produce fewer children.
                CommandResult result = db.getCollection(collectionName).getStats();
                if (result != null) {
                    if (result.containsField("count")) {
                        Object value = result.get("count");
                        c.addChild(new ComparisonNode("Count", converter.bsonTypeOf(value), value));
                    }
                    if (result.containsField("size")) {
                        Object value = result.get("size");
                        ComparisonNode node = new ComparisonNode("Size", converter.bsonTypeOf(value), value);
                        // Size-like fields keep the raw number as their value and format it only
                        // for display, as scaleSizeFields does.
                        node.setValueSupplier(() -> ListFormatter.formatSize((Number)value));
                        c.addChild(node);
                    }
                    if (result.containsField("storageSize")) {
                        Object value = result.get("storageSize");
                        ComparisonNode node = new ComparisonNode("Storage Size", converter.bsonTypeOf(value), value);
                        node.setValueSupplier(() -> ListFormatter.formatSize((Number)value));
                        c.addChild(node);
                    }
                    if (result.containsField("avgObjSize")) {
                        Object value = result.get("avgObjSize");
                        ComparisonNode node = new ComparisonNode("Avg Object Size", converter.bsonTypeOf(value), value);
                        node.setValueSupplier(() -> ListFormatter.formatSize((Number)value));
                        c.addChild(node);
                    }
                    if (result.containsField("nindexes")) {
                        Object value = result.get("nindexes");
                        c.addChild(new ComparisonNode("Indexes", converter.bsonTypeOf(value), value));
                    }
                    if (result.containsField("totalIndexSize")) {
                        Object value = result.get("totalIndexSize");
                        ComparisonNode node = new ComparisonNode("Index Size", converter.bsonTypeOf(value), value);
                        node.setValueSupplier(() -> ListFormatter.formatSize((Number)value));
                        c.addChild(node);
                    }
                    // Padding and flag fields are copied as they are, with no formatting.
                    if (result.containsField("paddingFactor")) {
                        Object value = result.get("paddingFactor");
                        c.addChild(new ComparisonNode("Padding", converter.bsonTypeOf(value), value));
                    }
                    if (result.containsField("systemFlags")) {
                        Object value = result.get("systemFlags");
                        c.addChild(new ComparisonNode("System Flags", converter.bsonTypeOf(value), value));
                    }
                    if (result.containsField("userFlags")) {
                        Object value = result.get("userFlags");
                        c.addChild(new ComparisonNode("User Flags", converter.bsonTypeOf(value), value));
                    }
                }
            }
            if (onSuccess != null) onSuccess.apply(all);
        };
        Function<String, Void> syncer = (rejectError) -> {
            if (!Strings.isNullOrEmpty(rejectError) && onDetailedFailure != null) {
                onDetailedFailure.apply(rejectError);
            }
            return null;
        };
        BackgroundTaskRunner.runAsync(async, syncer);
    }

    @Override
    public boolean killOperation(final DatabaseConnection connection, String database, final Document2 node, final Consumer onDetailedFailure) {
        int operationId;
        try {
            // The opid value must cast to int, which needs an Integer. A missing field, null, or
            // any other type throws; the method then returns false without contacting the server.
            operationId = (int)node.findField("opid").getValue();
        }
        catch(Exception ex) {
            // No usable operation id on this node
            return false;
        }
        final ComparisonNode nsField = node.findField("ns");
        // The database used by the fallback is the given one. Without it, the database is the text
        // before the first dot in the ns field's string form, for example shop for shop.orders.
        final String fqdn = database != null ? database : (nsField != null ? nsField.toString().split("\\.")[0] : database);
        Runnable async = () -> {
            MongoClient client = (MongoClient)connection.getClient();
            // killOp is always sent to admin with the operation id.
            CommandResult result = client.getDB("admin").command(
                new BasicDBObject("killOp", 1).append("op", operationId)
            );

            Logger.debug("{0}.killOp({1}) result={2}", fqdn, operationId, result);

            if (false == result.ok()) {
                // The command counts as unavailable when the reply has a "bad cmd" key or mentions
                // "no such command" in errmsg or err. Codes 59 and 13390 also count, and so does a
                // reply without a usable integer code.
                boolean killOpNotFound = result.containsKey("bad cmd") ||
                    (result.containsKey("errmsg") && result.get("errmsg").toString().contains("no such command")) ||
                    (result.containsKey("err") && result.get("err").toString().contains("no such command"));

                if (!killOpNotFound) {
                    try {
                        int code = result.getInt("code");
                        killOpNotFound = code == 59 /*Command not found*/ || code == 13390;
                    } catch (NullPointerException | IllegalArgumentException ex) {
                        killOpNotFound = true;
                    }
                }

                // Only a genuine killOp failure is rethrown, using the result's own exception when
                // it provides one.
                if (!killOpNotFound) {
                    if (result.getException() != null) {
                        throw result.getException();
                    } else {
                        throw new RuntimeException("db.killOp() command failed: " + result);
                    }
                }

                Logger.debug("killOp command was NOT found, trying $cmd.sys.killOp\n{0}", result);

                /**
                 * Fall back to the "$cmd.sys.killop" pseudo collection.
                 */
                try  {
                    // Fallback: a findOne on $cmd.sys.killop in the operation's database, with the
                    // op id. If that also fails, both failures are combined into one message.
                    DB opDatabase = client.getDB(fqdn);
                    if (null == opDatabase) {
                        throw new RuntimeException("Operation's database is unknown");
                    }
                    DBCollection opCollection = opDatabase.getCollection("$cmd.sys.killop");
                    opCollection.findOne(new BasicDBObject("op", operationId));
                }
                catch(Exception ex)  {
                    String detailedMessage = String.format(
                        "Tried two ways to kill opid %d. Both failed:\n\n" +
                        "1. %s\n\nAND\n\n2. %s",
                        operationId,
                        result,
                        ex.getMessage()
                    );
                    throw new RuntimeException(detailedMessage);
                }
            }
        };
        // The caller is told of the end either way (null after success), so it can read the operations again.
        BackgroundTaskRunner.runAsync(async, (Function<String, Void>) error -> {
            onDetailedFailure.accept(error);
            return null;
        });
        // Returns true as soon as the task is scheduled. The outcome arrives later through
        // onDetailedFailure, which is called unconditionally and so must not be null.
        return true;
    }

    @Override
    public void loadBuildInfo(final DatabaseConnection connection, final Consumer onSuccess, final Consumer onFailure) {
        Runnable async = () -> {
            MongoClient client = (MongoClient) connection.getClient();
            // buildinfo on admin is wrapped in an entry titled admin under the connection's root
            // node. The result becomes its single child, with a display name.
            CommandResult result = client.getDB("admin").command("buildinfo");
            FieldEntry information = new DefaultImportStatus(null, null, null);
            information.setParent(connection.getRootNode());
            information.setTitle("admin");
            information.setDescription("");
            if (result != null) {
                Document2 info = BsonConverter.toTree(result, "");
                information.addEntry(info);
                info.setName("(1) {server build info}");
            }
            if (onSuccess != null) onSuccess.accept(information);
        };
        Function<String, Void> syncer = x -> {
            if (!Strings.isNullOrEmpty(x) && onFailure != null) {
                onFailure.accept(x);
            }
            return null;
        };
        BackgroundTaskRunner.runAsync(async, syncer);
    }

    @Override
    public void loadServerStatus(final DatabaseConnection connection, final Consumer onSuccess, final Consumer onFailure) {
        Runnable async = () -> {
            MongoClient client = (MongoClient) connection.getClient();
            // serverStatus on admin is wrapped the same way as buildinfo in loadBuildInfo.
            CommandResult result = client.getDB("admin").command(new BasicDBObject("serverStatus", 1));
            FieldEntry all = new DefaultImportStatus(null, null, null);
            all.setParent(connection.getRootNode());
            all.setTitle("admin");
            all.setDescription("");
            if (result != null) {
                Document2 subResult = BsonConverter.toTree(result, "");
                all.addEntry(subResult);
                subResult.setName("(1) {server status}");
            }
            if (onSuccess != null) onSuccess.accept(all);
        };
        Function<String, Void> sync = x -> {
            if (!Strings.isNullOrEmpty(x) && onFailure != null) {
                onFailure.accept(x);
            }
            return null;
        };
        BackgroundTaskRunner.runAsync(async, sync);
    }

    @Override
    public ConnectionInfo parseUri(String uri) {

        // A user name given without a password gets an empty password.
        int auth = uri.indexOf('@');
        if (auth > -1 && uri.startsWith("mongodb://")) {
            final String credentials = uri.substring("mongodb://".length(), auth);
            if (!credentials.contains(":")) {
                uri = "mongodb://" + credentials + ":" + uri.substring(auth);
            }
        }

        // Stays 0 when there are no extension options, or when the version text is not a number.
        Integer version = 0;
        ConnectionInfo cleanMongoUri = new ConnectionInfo();

        // Extension options are collected first and then stripped, so the driver's URI parser sees
        // only the remaining options.
        Map<String, List<String>> options = parseUriOptions(uri);
        String coreUri = stripConnectionExtensions(uri);
        /**
         * Parse as simple MongoDB URI...
         */
        final MongoClientURI parser = new MongoClientURI(coreUri);

        String username = parser.getUsername();
        // A non-blank user name selects NORMAL authentication. The database in the path, if any,
        // becomes both the auth database and a visible database.
        if (username != null && !username.trim().isEmpty()) {
            cleanMongoUri.setAuthenticationMode(AuthMechanism.NORMAL);
            cleanMongoUri.setUserName(username);
            char [] password = parser.getPassword();
            if (password != null) {
                cleanMongoUri.setPassword(password, true);
            }
            if (parser.getDatabase() != null) {
                cleanMongoUri.setAuthDatabase(parser.getDatabase());
                cleanMongoUri.addVisibleDatabase(parser.getDatabase());
            }
        }

        /**
         * Set authentication mode if the ? parameters are also set.
         */
        MongoCredential credentials = parser.getCredentials();
        // The mechanism overrides NORMAL. PLAIN means LDAP; GSSAPI means Kerberos, with its
        // service name or the default; MONGODB-X509 means X.509 with SSL forced on. A non-empty
        // credential source replaces the auth database, trimmed.
        if (null != credentials) {
            if (MongoCredential.PLAIN_MECHANISM.equals(credentials.getMechanism())) {
                cleanMongoUri.setAuthenticationMode(AuthMechanism.LDAP);
            } else if (MongoCredential.GSSAPI_MECHANISM.equals(credentials.getMechanism())) {
                cleanMongoUri.setAuthenticationMode(AuthMechanism.KERBEROS);
                cleanMongoUri.setKerberosServiceName(
                        (String)credentials.getMechanismProperty("service_name", ConnectionInfo.defaultKerberosServiceName())
                    );
            } else if (MongoCredential.MONGODB_X509_MECHANISM.equals(credentials.getMechanism())) {
                cleanMongoUri.setAuthenticationMode(AuthMechanism.X509);
                cleanMongoUri.setUserName(username);
                cleanMongoUri.setUseSslFlag(true);
            }
            String authDatabase = credentials.getSource();
            if (!Strings.isNullOrEmpty(authDatabase)) {
                cleanMongoUri.setAuthDatabase(authDatabase.trim());
            }
        }

        // Add mongodb host/replica set server(s).
        List<String> serverAddresses = parser.getHosts();
        // Every host in the URI becomes a ConnectOptions entry, in URI order.
        cleanMongoUri.setServers(
            serverAddresses
                .stream()
                .map(ConnectOptions::fromServerAddress)
                .collect(Collectors.toList())
        );

        /**
         * Set as a replica set name.
         */
        String repSet = ListFormatter.nullToEmpty(parser.getOptions().getRequiredReplicaSetName());
        // A replicaSet option names the connection after the set; a connection name extension read
        // later replaces that name.
        if (!repSet.isEmpty()) {
            // With this type of URI, this option will be from the "?replicaSet=name"
            cleanMongoUri.setName(parser.getOptions().getRequiredReplicaSetName());
        }

        // More than one host sets MULTI. One host leaves the mode at its default, and zero hosts
        // is only logged.
        switch (serverAddresses.size()) {
            case 0:
                Logger.warn("No servers found in URI");
                break;
            case 1:
                break;
            default:
                cleanMongoUri.setConnectionMode(ServerType2.MULTI);
                // since we have more than one server, we must be sharded or be a replica
                break;
        }

        /**
         * Connection flavour -> "readPreference"
         */
        cleanMongoUri.setReadPreference(toReadPreferenceMode(parser.getOptions().getReadPreference()));

        /**
         * Timeout -> "maxIdleTimeMS"
         */
        cleanMongoUri.setTimeout(parser.getOptions().getMaxConnectionIdleTime());

        // An SSL socket factory on the driver's parsed options turns the SSL flag on.
        if (parser.getOptions().getSocketFactory() instanceof SSLSocketFactory) {
            cleanMongoUri.setUseSslFlag(true);
        }

        if (options.isEmpty()) {
            Logger.debug("Parsing URI with NO 3T extensions");
        } else {
            // we have 3t.* options
            final String patchVersion = firstNonEmptyValue(options, URI_VERSION_KEY).trim();
            if (patchVersion.isEmpty()) {
                version = 1;
            } else {
                try {
                    version = Integer.parseInt(patchVersion);
                } catch (NumberFormatException ex) {
                    Logger.warn("Invalid URI version string: {0}", patchVersion);
                }
            }

            if (version < CURRENT_URI_VERSION) {
                Logger.warn("URI is from previous version");
            }

            // An explicit connection mode wins; only when it is absent does the legacy sharded
            // flag decide.
            final String connectionMode = firstNonEmptyValue(options, CONNECTION_MODE_KEY);
            if (!connectionMode.isEmpty()) {
                cleanMongoUri.setConnectionMode(ServerType2.parse(connectionMode));
            } else {
                /**
                 * Fallback to legacy sharding flag if connectionMode isn't found.
                 */
                String legacyShardingFlag = firstNonEmptyValue(options, SHARDED_KEY);
                String sharded = legacyShardingFlag.toLowerCase();
                if (sharded.equals("true")) {
                    cleanMongoUri.setConnectionMode(ServerType2.MULTI);
                }
            }

            // The SSH fields are read only when the flag is true; missing keys yield empty
            // strings, and passwords are stored from their char arrays.
            String useSsh = firstNonEmptyValue(options, SSH_KEY).toLowerCase();
            if (useSsh.equals("true")) {
                cleanMongoUri.setUseSsh(true);
                cleanMongoUri.setSshAddress(firstNonEmptyValue(options, SSH_ADDRESS_KEY));
                cleanMongoUri.setSshPort(firstNonEmptyValue(options, SSH_PORT_KEY));
                cleanMongoUri.setSshAuthMode(CredentialType.parse(firstNonEmptyValue(options, SSH_AUTH_MODE_KEY).toLowerCase()));
                cleanMongoUri.setSshUserName(firstNonEmptyValue(options, SSH_USER_KEY));
                cleanMongoUri.setSshPassword(firstNonEmptyValue(options, SSH_PASSWORD_KEY).toCharArray(), true);
                cleanMongoUri.setSshPrivateKeyPath(firstNonEmptyValue(options, SSH_PK_PATH_KEY));
                cleanMongoUri.setSshKeyPassword(firstNonEmptyValue(options, SSH_PK_PASSPHRASE_KEY).toCharArray(), true);
                // Only an explicit "false" in any case disables the key passphrase; a missing key
                // leaves it enabled, matching describe.
                if (firstNonEmptyValue(options, SSH_USE_PK_PASSPHRASE_KEY).toLowerCase().equals("false")) {
                    cleanMongoUri.setUseSshKeyPassword(false);
                } else {
                    cleanMongoUri.setUseSshKeyPassword(true);
                }
            } else {
                cleanMongoUri.setUseSsh(false);
            }

            String rsConnectTo = firstNonEmptyValue(options, RS_CONNECT_TO_KEY);
            String rsPreferredMember = firstNonEmptyValue(options, RS_PREFERRED_MEMBER_KEY);


            cleanMongoUri.setKerberosRealm(firstNonEmptyValue(options, REALM_KEY));
            cleanMongoUri.setKerberosKdc(firstNonEmptyValue(options, KDC_KEY));

            // The plain key is checked before its X509 counterpart, so URIs that carry only the
            // X509 form still load.
            cleanMongoUri.setClientCertPath(firstNonEmptyValue(options, CLIENT_CERT_PATH_KEY, X509_CLIENT_CERT_PATH_KEY));
            cleanMongoUri.setRootCaCertPath(firstNonEmptyValue(options, ROOT_CA_PATH_KEY, X509_ROOT_CA_PATH_KEY));

            final String certificatePreference = firstNonEmptyValue(options, CERTIFICATE_PREFERENCE_KEY);
            // An explicit certificate preference turns SSL on. Without one, a root CA path alone
            // turns SSL on with FROM_FILE.
            if (!certificatePreference.isEmpty()) {
                cleanMongoUri.setUseSslFlag(true);
                cleanMongoUri.setCertPreference(RootCaSource.fromLookupKey(certificatePreference));
            } else if (!cleanMongoUri.getRootCaCertPath().isEmpty()) {
                cleanMongoUri.setUseSslFlag(true);
                cleanMongoUri.setCertPreference(RootCaSource.FROM_FILE);
            }

            final String clientCertPassword = firstNonEmptyValue(options, CLIENT_CERT_PASSWORD_KEY, X509_CLIENT_CERT_PASSWORD_KEY);
            cleanMongoUri.setClientCertPassword(clientCertPassword.toCharArray(), true);

            // A non-empty client certificate password implies the password is used; otherwise the
            // flag key must say "true".
            boolean useClientPassword = cleanMongoUri.getClientCertPassword().length > 0 ||
                firstNonEmptyValue(options, USE_CLIENT_CERT_PASSWORD_KEY, X509_USE_CLIENT_CERT_PASSWORD_KEY)
                .toLowerCase().equals("true");
            cleanMongoUri.setUseClientCertPassword(useClientPassword);

            // The databases value is passed on as one string.
            String mongoShellDatabases = firstNonEmptyValue(options, DATABASES_KEY);
            if (!mongoShellDatabases.isEmpty()) {
                cleanMongoUri.addVisibleDatabase(mongoShellDatabases);
            }

            String connectionName = firstNonEmptyValue(options, CONNECTION_NAME_KEY);
            if (!connectionName.isEmpty()) {
                try {
                    // The name is URL-decoded as UTF-8, undoing describe's encoding. If the
                    // encoding is unsupported, the raw text is kept.
                    cleanMongoUri.setName(URLDecoder.decode(connectionName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.warn(e);
                    cleanMongoUri.setName(connectionName);
                }
            }

            String defaultColor = firstNonEmptyValue(options, DEFAULT_COLOR_KEY);
            if (!defaultColor.isEmpty()) {
                cleanMongoUri.getColorStore().setValue(defaultColor);
            }
        }

        return cleanMongoUri;
    }

    private Map<String, List<String>> parseUriOptions(String uri) {
        // Collects only pairs whose lowercased key starts with 3t, and skips pairs without an
        // equals sign. Keys are lowercased, and a repeated key keeps every value in order.
        // Example: 3t.SSH=true&3t.ssh=false gives 3t.ssh -> [true, false].
        Map<String, List<String>> options = new HashMap<>();
        QueryString qs = new QueryString(uri);
        for (String option : qs.pairs()) {
            int eqIndex = option.indexOf("=");
            if (eqIndex < 0) continue;
            String key = option.substring(0, eqIndex).toLowerCase();
            if (!key.startsWith("3t")) continue;
            String value = option.substring(eqIndex + 1);

            List<String> valueList = options.get(key);
            if (valueList == null) {
                valueList = new ArrayList<>(1);
            }
            valueList.add(value);
            options.put(key, valueList);
        }
        return options;
    }

    /**
     * Return the first non-empty String value found under any of the given keys
     */
    private String firstNonEmptyValue(Map<String, List<String>> options, String... keys) {
        // Keys are lowercased to match parseUriOptions. Keys are tried in the given order, and
        // within a key its values in URI order. An empty string comes back when nothing matches,
        // so callers can trim or lowercase without null checks.
        for (String key : keys) {
            key = key.toLowerCase();
            if (!options.containsKey(key)) continue;
            for (String value : options.get(key)) {
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
        }
        return "";
    }


    private String stripConnectionExtensions(String uri) {
        // Removes every pair starting with 3t from the raw URI by literal text replacement; when
        // another pair follows, the joining & goes too. Example: ?ssl=true&3t.ssh=true&w=1 loses
        // "3t.ssh=true&" and becomes ?ssl=true&w=1.
        QueryString qs = new QueryString(uri);
        for (Iterator<String> it = qs.pairs().iterator(); it.hasNext(); ) {
            String item = it.next();
            if (item.startsWith("3t")) {
                if (it.hasNext()) item += "&";
                uri = uri.replaceAll(Pattern.quote(item), "");
            }
        }
        return uri;
    }

    @Override
    public String describe(ConnectionInfo cleanMongoUri, boolean includePassword, boolean includeExtensions) {
        StringBuilder sb = new StringBuilder();
        sb.append("mongodb://");
        // User name and password are URL-encoded as UTF-8. The colon and password are written only
        // when includePassword is set.
        if (cleanMongoUri.hasAuthentication()) {
            String userName = cleanMongoUri.getUserName();
            try {
                userName = URLEncoder.encode(userName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            }
            sb.append(userName);
            if (includePassword) {
                sb.append(":");
                String pwd = new String(cleanMongoUri.getPassword());
                try {
                    pwd = URLEncoder.encode(pwd, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error(e);
                }
                sb.append(pwd);
            }
            sb.append("@");
        }
        // Servers are joined as host:port with commas; null entries are skipped.
        sb.append(String.join(
                ",",
                cleanMongoUri.getServers()
                        .stream()
                        .filter(s -> s != null)
                        .map(s -> s.getHost() + ":" + s.getPort())
                        .collect(Collectors.toList())
            )
        );
        boolean slashAdded = false;
        // The auth database follows a slash only when authenticating. slashAdded keeps a second
        // slash from being written before the options.
        if (cleanMongoUri.hasAuthentication() && !cleanMongoUri.getAuthDatabase().isEmpty()) {
            sb.append("/");
            slashAdded = true;
            sb.append(cleanMongoUri.getAuthDatabase());
        }

        // Options go into a HashSet, so their order in the output is not fixed and duplicates
        // collapse. readPreference is always added, so the query part is never empty.
        Set<String> opts = new HashSet<>();
        if (cleanMongoUri.isUseSsl()) {
            opts.add("ssl=true");
        }
        if (cleanMongoUri.getTimeout() > 0) {
            opts.add("maxIdleTimeMS=" + cleanMongoUri.getTimeout());
        }
        opts.add("readPreference=" + cleanMongoUri.getReadPreference().getLookupKey());
        // External modes set authSource to $external and name their mechanism; NORMAL adds nothing
        // here.
        switch (cleanMongoUri.getAuthenticationMode()) {
            case KERBEROS:
                opts.add("authSource=$external");
                opts.add("authMechanism=" + MongoCredential.GSSAPI_MECHANISM);
                // only specify a non-default service name explicitly
                if (cleanMongoUri.hasCustomKerberosService()) {
                    opts.add("gssapiServiceName=" + cleanMongoUri.getKerberosServiceName());
                }
                break;
            case LDAP:
                opts.add("authSource=$external");
                opts.add("authMechanism=" + MongoCredential.PLAIN_MECHANISM);
                break;
            case X509:
                opts.add("authSource=$external");
                opts.add("authMechanism=" + MongoCredential.MONGODB_X509_MECHANISM);
                break;
        }
        // Extension options are written only on request, each under a key that parseUri reads
        // back.
        if (includeExtensions) {
            opts.add(URI_VERSION_KEY + "=" + CURRENT_URI_VERSION);
            String name = ListFormatter.nullToEmpty(cleanMongoUri.getName());
            if (!name.isEmpty()) {
                try {
                    opts.add(CONNECTION_NAME_KEY + "=" + URLEncoder.encode(name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.warn(e);
                }
            }
            String color = cleanMongoUri.getColorStore().getValue();
            if (!color.isEmpty()) {
                opts.add(DEFAULT_COLOR_KEY + "=" + color);
            }
            // The legacy sharded flag is written alongside the connection mode for MULTI
            // connections.
            if (cleanMongoUri.getConnectionMode().equals(ServerType2.MULTI)) {
                opts.add(SHARDED_KEY + "=true");
            }
            opts.add(CONNECTION_MODE_KEY + "=" + cleanMongoUri.getConnectionMode().toString());
            if (cleanMongoUri.isUseSsh()) {
                opts.add(SSH_KEY + "=true");
                opts.add(SSH_ADDRESS_KEY + "=" + cleanMongoUri.getSshAddress());
                opts.add(SSH_PORT_KEY + "=" + cleanMongoUri.getSshPort());
                opts.add(SSH_AUTH_MODE_KEY + "=" + cleanMongoUri.getSshAuthMode().toString());
                if (!cleanMongoUri.getSshUserName().isEmpty()) {
                    opts.add(SSH_USER_KEY + "=" + cleanMongoUri.getSshUserName());
                    // SSH passwords and passphrases are written only with includePassword and when
                    // non-empty; ampersands in them are replaced by "&amp;".
                    if (includePassword && cleanMongoUri.getSshPassword().length > 0) {
                        opts.add(SSH_PASSWORD_KEY + "=" + new String(cleanMongoUri.getSshPassword()).replaceAll("&", "&amp;"));
                    }
                }
                if (!cleanMongoUri.getSshPrivateKeyPath().isEmpty()) {
                    opts.add(SSH_PK_PATH_KEY + "=" + cleanMongoUri.getSshPrivateKeyPath());
                    if (includePassword && cleanMongoUri.getSshKeyPassword().length > 0) {
                        opts.add(SSH_PK_PASSPHRASE_KEY + "=" + new String(cleanMongoUri.getSshKeyPassword()).replaceAll("&", "&amp;"));
                    }
                    // The passphrase flag is written only when false, since parseUri reads a
                    // missing flag as true.
                    if (!cleanMongoUri.isUseSshKeyPassword()) {
                        opts.add(SSH_USE_PK_PASSPHRASE_KEY + "=" + cleanMongoUri.isUseSshKeyPassword());
                    }
                }
            }
            if (cleanMongoUri.getVisibleDatabases().length > 0) {
                opts.add(DATABASES_KEY + "=" + cleanMongoUri.getVisibleDatabasesString().replaceAll("&", "&amp;"));
            }

            if (cleanMongoUri.getAuthenticationMode().equals(AuthMechanism.KERBEROS)) {
                if (!Strings.isNullOrEmpty(cleanMongoUri.getKerberosRealm())) {
                    opts.add(REALM_KEY + "=" + cleanMongoUri.getKerberosRealm());
                }
                if (!Strings.isNullOrEmpty(cleanMongoUri.getKerberosKdc())) {
                    opts.add(KDC_KEY + "=" + cleanMongoUri.getKerberosKdc());
                }
            }

            /**
             * If using SSL, specify the certificate that we need to verify the server etc.
             */
            if (cleanMongoUri.isUseSsl() || cleanMongoUri.getAuthenticationMode().equals(AuthMechanism.X509)) {
                // Certificate settings are written for SSL or X.509 connections; each path is
                // written only when set.
                opts.add(CERTIFICATE_PREFERENCE_KEY + "=" + cleanMongoUri.getCertPreference().toString());
                if (!Strings.isNullOrEmpty(cleanMongoUri.getRootCaCertPath())) {
                    opts.add(ROOT_CA_PATH_KEY + "=" + cleanMongoUri.getRootCaCertPath());
                }
                if (!Strings.isNullOrEmpty(cleanMongoUri.getClientCertPath())) {
                    opts.add(CLIENT_CERT_PATH_KEY + "=" + cleanMongoUri.getClientCertPath());
                }
                if (!cleanMongoUri.isUseClientCertPassword()) {
                    opts.add(USE_CLIENT_CERT_PASSWORD_KEY + "=" + cleanMongoUri.isUseClientCertPassword());
                }
                if (includePassword && cleanMongoUri.getClientCertPassword().length > 0) {
                    opts.add(CLIENT_CERT_PASSWORD_KEY + "=" + new String(cleanMongoUri.getClientCertPassword()).replaceAll("&", "&amp;"));
                }
            }
        }
        if (opts.size() > 0) {
            if (!slashAdded) {
                sb.append("/");
            }
            sb.append("?");
            sb.append(String.join("&", opts));
        }

        return sb.toString();
    }

    @Override
    public String describeAll(Collection connections, boolean includePassword, boolean includeExtensions) {
        String header = AppInfo.MONGOCHEF_OVERVIEW;
        // Starts with a comment header carrying the export time. Each connection then follows as a
        // comment line with its name, its URI, and a blank line; the final trim removes trailing
        // blank lines. parseUris reads this layout back.
        String now = MessageFormat.format(
                "// Connections Exported from MongoChef -- " + header + "\n" +
                "// Exported on {0,date} {0,time}\n\n", new Date()
        );
        return now + ((String) ((Stream<String>) connections
                    .stream()
                    .map(c -> "// " + ((ConnectionInfo) c).getName()
                            + "\n" + describe((ConnectionInfo) c, includePassword, includeExtensions) + "\n\n"))
                    .reduce("", String::concat)).trim();
    }

    @Override
    public List parseUris(String content) {
        // Drops lines starting with //, rejoins the rest and splits on blank lines that may hold
        // whitespace, then parses each block on its own. A block that fails to parse becomes a
        // null entry, so the list can contain nulls.
        return Arrays.asList(
            // Ignore comment lines for round tripping of exports/imports
            String.join("\n", Arrays.asList(content.split("\\n"))
                .stream().filter(l -> !l.startsWith("//")).collect(Collectors.toList())
            ).split("\\s*\\n\\s*\\n\\s*")
        ).stream().map(block -> {
            try {
                return parseUri(block.trim());
            } catch (Exception ex) {
                Logger.debug(ex, "Failed to parse a connection URI");
                return null;
            }
        }).collect(Collectors.toList());
    }

    /**
     * Check to see if a client is connected to shard router
     *
     * @param connection
     * @return true if sharded, false otherwise
     */
    private boolean isShardedRouter(DatabaseConnection connection) {
        MongoClient test = (MongoClient) connection.getClient();
        try {
            // A shard router answers isMaster with msg "isdbgrid". Any other or missing msg, or a
            // MongoException, counts as not sharded.
            CommandResult result = test.getDB("admin").command(new BasicDBObject("isMaster", 1));
            String msg = ListFormatter.nullToEmpty(result.get("msg"));
            return "isdbgrid".equals(msg);
        } catch (MongoException ex) {
            Logger.debug(ex);
            Logger.warn("FAILED: assuming a NON-SHARDED connection");
            return false;
        }
    }

    /**
     * Keeps the driver's latest view of the cluster (the driver's ReplicaSetStatus doesn't show it).
     */
    private static class ClusterState extends ClusterListenerAdapter {
        /**
         * volatile, so a description written by the listener callback is seen by threads that read
         * it later. It is null until the first change event.
         */
        volatile ClusterDescription description;

        @Override
        public void clusterDescriptionChanged(ClusterDescriptionChangedEvent event) {
            description = event.getNewDescription();
        }
    }

    private Pair<List<ReplicaMember>, ClusterType> describeReplicaSet(MongoClient client, ReplicaSetStatus replSetStatus) {
        // Finds the ClusterState that connectDirect registered on this client; findFirst().get()
        // throws if the client was built without one.
        ClusterDescription cluster = client.getMongoClientOptions().getClusterListeners().stream()
            .filter(l -> l instanceof ClusterState).map(l -> ((ClusterState) l).description).findFirst().get();
        ClusterType hint = cluster.getType();
        String replSetName = replSetStatus.getName();
        List<ReplicaMember> members = new ArrayList<>();
        // Every server in the cluster description becomes a member, with the set name from
        // ReplicaSetStatus. For example, a connected secondary is described as "Online
        // [SECONDARY]".
        for(ServerDescription server : cluster.getAll()) {
            ServerAddress address = server.getAddress();
            ReplicaMember member = ReplicaMember.of(new ConnectOptions(address.getHost(), address.getPort()));
            member.getStatus().primary = server.isPrimary();
            member.getStatus().replicaSetName = Strings.nullToEmpty(replSetName);
            member.getStatus().description = String.format(
                "%s [%s]",
                describeConnectionState(server.getState()),
                describeServerType(server.getType()).toUpperCase()
            );
            members.add(member);
        }
        return new Pair(members, hint);
    }

    @Override
    @SneakyThrows
    public void disconnect(DatabaseConnection connection) {
        try {
            // Refreshes the connection's server list and the info's connection mode from the live
            // client; connectDirect calls it right after connecting. It needs an open connection
            // that holds a MongoClient.
            if (null == connection || null == connection.getClient() || false == connection.getClient() instanceof MongoClient) {
                throw new Exception("Invalid connection / not found / is null");
            }
            if (!connection.isConnected()) {
                throw new Exception("Connection is closed");
            }
            ConnectionInfo info = connection.getInfo();
            MongoClient client = (MongoClient) connection.getClient();
            ClusterType hint = null;
            List members = null;
            // A non-null ReplicaSetStatus means the driver sees a replica set; members and cluster
            // type then come from ClusterState. The stored refresher later recomputes only the
            // member list.
            ReplicaSetStatus replSetStatus = client.getReplicaSetStatus();
            if (replSetStatus != null) {
                Logger.debug("Replica set detected");
                Pair<List<ReplicaMember>, ClusterType> results = describeReplicaSet(client, replSetStatus);
                members = results.getFirst();
                hint = results.getSecond();
                connection.setServerRefresher(() -> {
                    return describeReplicaSet(client, replSetStatus).getFirst();
                });
            } else {
                Logger.debug("Direct connection OR mongos server(s)");
                // Otherwise the client's address list is used, and for routers each address goes
                // through ConnectionAliases.resolveAlias.
                final boolean isSharded = isShardedRouter(connection);

                members = client.getServerAddressList()
                    .stream()
                    .map(s -> new ConnectOptions(s.getHost(), s.getPort()))
                    .map(e -> {
                        if (isSharded) return ConnectionAliases.resolveAlias(e);
                        return e;
                    }).collect(Collectors.toList());

                // A single address that is not a router is STANDALONE; anything else is SHARDED.
                // For example, two addresses whose isMaster lacks isdbgrid still count as SHARDED.
                if (members.size() <= 1 && !isSharded) {
                    hint = ClusterType.STANDALONE;
                } else {
                    hint = ClusterType.SHARDED; // hint = mongos server
                }
            }

            if (members != null) {
                connection.setServers(members);
            }

            // The info's server list is replaced too, so a later describe writes the discovered
            // servers rather than the configured ones.
            info.setServers(members);
            // REPLICA_SET and SHARDED map to MULTI; every other type, such as STANDALONE, maps to
            // DIRECT.
            switch (hint) {
            case REPLICA_SET:
                    Logger.debug("ReplicaSet found: {0}", connection.getServers());
                    info.setConnectionMode(ServerType2.MULTI);
                    break;
                case SHARDED:
                    Logger.debug("Sharded server detected: {0}", connection.getServers());
                    info.setConnectionMode(ServerType2.MULTI);
                    break;
                default:
                    Logger.debug("Direct/Other server detected ({0}): {1}", hint, connection.getServers());
                    info.setConnectionMode(ServerType2.DIRECT);
                    break;
            }
        } catch (Exception ex) {
            // Any failure, including the validation failures above, is logged and rethrown as
            // ConnectionException2; connectDirect's catch then wraps it again.
            Logger.error(ex, "FAILED TO UPDATE");
            throw new ConnectionException2(ex);
        }
    }

    private String describeServerType(ServerType t) {
        // Labels placed inside describeReplicaSet's brackets, where they are upper-cased; unlisted
        // types show as Unknown/Other.
        switch (t) {
            case STANDALONE:
                return "Standalone";
            case REPLICA_SET_PRIMARY:
                return "Primary";
            case REPLICA_SET_SECONDARY:
                return "Secondary";
            case REPLICA_SET_ARBITER:
                return "Arbiter";
            case REPLICA_SET_GHOST:
                return "Ghost";
            case SHARD_ROUTER:
                return "Shard Router";
            default:
                return "Unknown/Other";
        }
    }

    private String describeConnectionState(ServerConnectionState t) {
        // Every state other than CONNECTED is shown as "Connecting...".
        switch (t) {
            case CONNECTED:
                return "Online";
            default:
                return "Connecting...";
        }
    }
}
