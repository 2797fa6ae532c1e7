/*
 * Keeps one SSH session per connection key in a static map of weak references and hands out local
 * port forwards over it. getSession reuses a cached session that is still connected and
 * authenticated. Otherwise it force-closes the stale session and calls createSession, which
 * connects, authenticates by password or private key, and wraps the client. openForwarder reuses
 * an active LocalForwarder for the same remote address or starts a new one, then returns a counted
 * handle. shutdown closes the client only when no forwarder is active, unless it is forced. Most
 * failures leave as SshException thrown without being declared.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.pmw.tinylog.Logger;

/**
 * SSH session manager
 */
public class SshSessionManager {

//--- Static Fields

    // Active sessions
    private static final Map<String, WeakReference<SshSessionManager>> SESSIONS = new HashMap<>();

// ---- Fields
    final SSHClient client;

    /**
     * Forwarders keyed by remote host and port. LocalForwarder.close removes its own entry, and
     * openForwarder drops entries that are no longer active.
     */
    final Map<InetSocketAddress, LocalForwarder> forwarders = new HashMap<>();

//--- Constructor

    private SshSessionManager(final SSHClient client) {
        this.client = client;

        if (Boolean.getBoolean("DEBUG.SSH")) {
        }

        Logger.debug("SSH: {0} --> NEW", this);
    }

//--- Public

    /**
     * Obtain a local forwarder for the remote host:port
     *
     * @param remoteHost Host name
     * @param remotePort Host port
     * @return Port Forwarding handle
     */
    public PortForwarder openForwarder(final String remoteHost, final int remotePort) {
        final PortForwarder pfw;
        final InetSocketAddress remote = new InetSocketAddress(remoteHost, remotePort);
        try {
            // Takes the static SESSIONS lock, the same one shutdown, getSession and closeSession
            // use, so a forwarder is not added while the session is being shut down.
            synchronized (SESSIONS) {
                // Throws an undeclared SshException; the catch below handles only IOException, so
                // this reaches the caller unchanged.
                if (!isOpen()) throw sneakyThrow(new SshException("SSH session is not open"));
                LocalForwarder forwarder = forwarders.get(remote);
                // Outdated?
                if ((forwarder != null) && !forwarder.isActive()) {
                    forwarders.remove(remote);
                    forwarder = null;
                }
                if (null == forwarder) {
                    forwarder = new LocalForwarder(SshSessionManager.this, remoteHost, remotePort);
                    forwarders.put(remote, forwarder);
                }
                // Every call returns a new handle and raises the forwarder's refCount by one; the
                // tunnel closes only when all of its handles are closed.
                pfw = forwarder.acquireHandle();
            }
            return pfw;
        } catch (IOException e) {
            Logger.debug(e);
            throw sneakyThrow(new SshException("SSH tunnel creation failed: " + e.getMessage(), e));
        }
    }

    /**
     * Check if the SSH client is connected and authenticated
     *
     * @return true if connected
     */
    public boolean isOpen() {
        // A client that connected but did not authenticate counts as not open.
        return client.isConnected() && client.isAuthenticated();
    }


    /**
     * Close tunnel
     */
    public void close() {
        // Not forced, so the client stays open while any forwarder is active.
        shutdown(false);
    }

    /**
     * Shutdown session
     *
     * @param useForce if true, closes all remaining forwarders before closing the client
     */
    public void shutdown(boolean useForce) {
        Logger.info("SSH: {0} --> CLOSE", SshSessionManager.this);

        synchronized (SESSIONS) {
            if (useForce) {
                Logger.info("Force closing session {0}", this);
                // Iterate over a copy: closing a forwarder removes it from the map
                new HashMap<>(forwarders).forEach((key, forwarder) -> {
                    try {
                        // LocalForwarder.close takes the forwarders-map lock, so here that lock is
                        // taken while SESSIONS is already held.
                        forwarder.close();
                    } catch (Exception e) {
                        // close() may throw an undeclared IOException, which is ignored here
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                    }
                });
                // Leaves the map empty before the client is closed.
                forwarders.clear();
                closeClient(client);
            } else {
                // Active forwarders still exist?
                if (forwarders.values().stream().filter(PortForwarder::isActive).count() == 0) {
                    closeClient(client);
                } else {
                    // Nothing is closed in this case; a later shutdown(true), as done by
                    // closeSession and by getSession for a stale session, closes it.
                    Logger.warn("Open forwarders still exist, session {0} will remain open", this);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Lists the remote addresses currently in the forwarders map.
        return "SSH Session[" + client.getRemoteAddress() + "] -> " + forwarders.keySet();
    }

    /**
     * Forced session close on finalize
     */
    @Override
    protected void finalize() {
        try {
            Logger.debug("SSH: DEALLOCATING {0}", this);
            // Runs when the instance is collected, which the weak references in SESSIONS allow
            // once nothing else keeps it reachable; a live LocalForwarder thread keeps its session
            // reachable through the forwarder's session field.
            closeClient(client);
        } finally {
            try {
                super.finalize();
            } catch (Throwable throwable) {
                // Rethrows whatever Object.finalize throws without declaring it.
                throw sneakyThrow(throwable);
            }
        }
    }


//--- Static Methods

    protected static void closeClient(final SSHClient client) {
        try {
            // Null-tolerant, so the cleanup in createSession can pass a client that was never
            // created; close failures are only logged.
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    /**
     * Connects a new SSH client. If the host key cannot be verified and
     * rejectUnverifiedHost is false, the reported fingerprint is trusted and
     * the connection is retried once.
     *
     * @param info connection data
     * @param withLoadKnown whether known_hosts is loaded
     * @param rejectUnverifiedHost whether an unverifiable host key is rejected
     * @param verifiers host key fingerprints to accept
     * @return the connected client
     */
    protected static SSHClient connect(ConnectionInfo info, boolean withLoadKnown, boolean rejectUnverifiedHost, String ... verifiers) {
        DefaultConfig config = new DefaultConfig();
        SSHClient client = new SSHClient(config);
        if (withLoadKnown) {
            try {
                client.loadKnownHosts();
            } catch (IOException ex) {
                Logger.warn(ex, "Failed to load known_hosts file");
                // ignore error
            }
        }
        // sshj takes both timeouts in milliseconds: 30 seconds for socket reads and 30 seconds for
        // establishing the connection.
        client.setTimeout(SOCKET_TIMEOUT);
        client.setConnectTimeout(CONNECT_TIMEOUT);
        try {
            // Add verifiers declared in invocation
            for (String verifier: verifiers) {
                // Each string is added as an accepted host key fingerprint, in addition to
                // known_hosts when that was loaded.
                client.addHostKeyVerifier(verifier);
            }
            client.connect(info.getSshAddress(), info.getSshPort());
            return client;
        } catch (TransportException ex) {
            DisconnectReason reason = ex.getDisconnectReason();
            // Only an unverifiable host key gets special handling; any other disconnect reason
            // rethrows the TransportException.
            switch(reason) {
                case HOST_KEY_NOT_VERIFIABLE:
                    if (rejectUnverifiedHost) {
                        throw sneakyThrow(ex);
                    } else {
                        // The fingerprint is the first run of colon-separated two-digit hex groups
                        // found in the exception message.
                        Matcher matcher = FINGERPRINT_PATTERN.matcher(ex.getMessage());
                        String fingerprint = matcher.find() ? matcher.group("fingerprint") : "";
                        Logger.warn(ex, "HOST_KEY_NOT_VERIFIABLE: trusting fingerprint {0}", fingerprint);
                        // With no match there is no fingerprint to add, so the connection fails
                        // instead of being retried.
                        if (fingerprint.length() == 0) {
                            Logger.error(ex, "Failed to capture fingerprint");
                            throw sneakyThrow(new SshException("Failed to capture/verify server's fingerprint: " + ex.getMessage(), ex));
                        }
                        List<String> fp = new ArrayList<>(Arrays.asList(verifiers));
                        fp.add(fingerprint);
                        // Retries with the captured fingerprint appended and rejectUnverifiedHost
                        // forced to true, so a second unverifiable key is rethrown instead of
                        // looping; verifiers [] becomes [captured].
                        return connect(info, withLoadKnown, true, fp.toArray(new String[fp.size()]));
                    }
                default:
                    throw sneakyThrow(ex);
            }
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * The named group needs two hex digits followed by at least one colon-prefixed pair, so it
     * matches two or more groups.
     */
    private final static Pattern FINGERPRINT_PATTERN = Pattern.compile(".*?(?<fingerprint>[a-fA-F0-9]{2}(:[a-fA-F0-9]{2})+).*?");
    
    /**
     * Whether known_hosts is loaded when a session is created.
     */
    public static final boolean LOAD_KNOWN_HOSTS = true;
    /**
     * Passed as rejectUnverifiedHost when a session is created: false trusts the reported fingerprint.
     */
    public static final boolean REJECT_UNVERIFIED_HOSTS = false;

    public static final int SOCKET_TIMEOUT = 30000; // milliseconds
    /**
     * Also milliseconds; it is passed to setConnectTimeout.
     */
    public static final int CONNECT_TIMEOUT = 30000;

    protected static SshSessionManager createSession(ConnectionInfo info) {
        // Returns null when the connection does not use SSH; getSession turns that into an
        // SshException.
        if (info.isUseSsh()) {
            SSHClient client = null;
            // Holds whichever secret gets fetched, so the finally block can blank it on every
            // path.
            char[] password = null;
            try {
                client = connect(info, LOAD_KNOWN_HOSTS, REJECT_UNVERIFIED_HOSTS);

                switch(info.getSshAuthMode()) {
                    case PASSWORD:
                        client.authPassword(info.getSshUserName(), password = info.getSshPassword());
                        break;
                    case PRIVATE_KEY:
                        KeyProvider keyProvider = null;
                        // The key passphrase is fetched only when the connection says one is used;
                        // otherwise null is passed.
                        password = info.isUseSshKeyPassword() ? info.getSshKeyPassword() : null;
                        File keyFile = new File(info.getSshPrivateKeyPath());
                        KeyFormat keyFormat = KeyProviderUtil.detectKeyFileFormat(keyFile);
                        
                        // A file in no recognized key format is read whole and handed to
                        // PrivateKeyLoader, which tries it as Base64-wrapped data under each PEM
                        // header.
                        if (KeyFormat.Unknown.equals(keyFormat)) {
                            keyProvider = PrivateKeyLoader.loadPrivateKey(client, IOUtils.readFully(new FileInputStream(keyFile)).toByteArray(), password);
                            if (keyProvider == null) {
                                throw new SshException("Unknown SSH private key file format. Check data and/or password");
                            }
                        } else {
                            keyProvider = client.loadKeys(info.getSshPrivateKeyPath(), password);
                        }
                        // Check private key is available. If not an exception is thrown.
                        keyProvider.getPrivate();
                        client.authPublickey(info.getSshUserName(), keyProvider);
                        break;
                }
                
            } catch (UserAuthException ex) {
                // The catches run from specific to general: these sshj exceptions and
                // SocketTimeoutException all extend IOException, so they must come before its
                // catch.
                Logger.debug(ex, "Authentication failed");
                throw sneakyThrow(new SshException("SSH authentication failed: " + ex.getMessage(), ex));
            } catch (TransportException ex) {
                Logger.debug(ex);
                throw sneakyThrow(new SshException(ex.getMessage(), ex));
            } catch (SocketTimeoutException ex) {
                Logger.debug(ex, "SSH. Timeout");
                throw sneakyThrow(new SshException("SSH tunnel timeout: " + ex.getMessage(), ex));
            } catch (IOException ex) {
                Logger.debug(ex);
                throw sneakyThrow(new SshException("SSH I/O error: " + ex.getMessage(), ex));
            } catch (SshException ex) {
                // An SshException, such as the unknown-key-format one above, is rethrown unchanged
                // with no extra wrapper.
                Logger.debug(ex);
                throw sneakyThrow(ex);
            } catch (Exception ex) {
                // Any other exception is logged as an error and wrapped with an unexpected-error
                // message.
                Logger.error(ex, "unexpected error");
                throw sneakyThrow(new SshException("SSH, unexpected error: " + ex.getMessage(), ex));
            } finally {
                // Blanks the secret on every path; the client is closed here only when it did not
                // end both connected and authenticated.
                PasswordUtils.blankOut(password);
                if ((client == null) || !client.isConnected() || !client.isAuthenticated()) {
                    Logger.debug("Due to some error, the SSH tunnel creation did not work, force close");
                    closeClient(client);
                }
            }
            // Reached only when the try completed normally; if the auth mode matched neither case,
            // the client is closed in finally and this branch throws.
            if (client.isConnected() && client.isAuthenticated()) {
                return new SshSessionManager(client);
            } else {
                Logger.warn("Authentication has failed");
                throw sneakyThrow(new SshException("Authentication failed"));
            }
        }
        return null;
    }

    /**
     * Close the session of the given connection, if any, with its forwarders
     *
     * @param info Connection data
     */
    public static void closeSession(final ConnectionInfo info) {
        // A null info is ignored instead of failing.
        if (info == null) return;

        synchronized (SESSIONS) {
            // The entry is looked up but not removed; a later getSession sees that the client is
            // closed and replaces it.
            final WeakReference<SshSessionManager> ref = SESSIONS.get(info.getConnectionKey());
            if (ref != null) {
                final SshSessionManager s = ref.get();
                if (s != null) {
                    // Forced, so every forwarder is closed even when handles to it are still held.
                    s.shutdown(true);
                }
            }
        }
    }

    /**
     * Obtain an open session, creating it if needed
     *
     * @param info Connection data
     */
    public static SshSessionManager getSession(final ConnectionInfo info) {
        final String sessionKey = info.getConnectionKey();

        synchronized (SESSIONS) {
            if (SESSIONS.containsKey(sessionKey)) {
                final WeakReference<SshSessionManager> ref = SESSIONS.get(sessionKey);
                final SshSessionManager s = ref.get();
                // Reused only if the weak reference still yields a session that is connected and
                // authenticated.
                if ((s != null) && s.isOpen()) {
                    return s;
                } else {
                    // The stale entry is dropped, and a session that can still be reached is
                    // force-closed before a new one is created.
                    SESSIONS.remove(sessionKey);
                    if (s != null) {
                        s.shutdown(true);
                    }
                }
            }

            // The connection is made while SESSIONS is locked, so concurrent callers wait instead
            // of connecting twice, and callers for every other key also wait until the connect
            // finishes.
            final SshSessionManager newSession = createSession(info);

            if (newSession == null) {
                throw sneakyThrow(new SshException("SSH session is null"));
            }

            // Only a weak reference is stored, so the session can be collected and finalized once
            // nothing keeps it reachable.
            SESSIONS.put(sessionKey, new WeakReference<>(newSession));
            return newSession;
        }
    }
    
    /**
     * Shared placeholder forwarder that is never active.
     */
    public static final PortForwarder NULL_FORWARDER = new NullPortForwarder();

    public static PortForwarder openPortForward(final ConnectionInfo info, final String remoteHost, final int remotePort) throws SshException {
        // Gets or creates the session for info, then a forwarder on it; either step can throw
        // SshException.
        return getSession(info).openForwarder(remoteHost, remotePort);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
