// Stand-in for an SSH server (sshd) for development and tests: Apache MINA sshd on 127.0.0.1 with
// password and public-key login and TCP forwarding (direct-tcpip), so tunnelled connections are
// real. Started by stubs/sshd, or in-process by tests through start(...).
package stubs.ssh;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class SshStub implements AutoCloseable {

    private final SshServer server;

    private SshStub(SshServer server) {
        this.server = server;
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() throws Exception {
        server.stop(true);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port. The user logs in with the password
     * or, when authorizedKeys (an OpenSSH public key file) is given, with one of those keys.
     */
    public static SshStub start(int port, String user, String password, Path authorizedKeys) throws Exception {
        List<PublicKey> keys = new ArrayList<>();
        if (authorizedKeys != null) {
            for (AuthorizedKeyEntry entry : AuthorizedKeyEntry.readAuthorizedKeys(authorizedKeys)) {
                keys.add(entry.resolvePublicKey(null, null));
            }
        }
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("sshstub-hostkey", ".ser")));
        server.setPasswordAuthenticator((name, pwd, session) -> name.equals(user) && pwd.equals(password));
        server.setPublickeyAuthenticator((name, key, session) -> name.equals(user)
                && keys.stream().anyMatch(k -> KeyUtils.compareKeys(k, key)));
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
        return new SshStub(server);
    }

    /** Options: --port N --user name:password [--authorized-keys FILE]. */
    public static void main(String[] args) throws Exception {
        int port = 2222;
        String user = "user", password = "secret";
        Path keys = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--user":
                    int colon = args[i + 1].indexOf(':');
                    user = args[i + 1].substring(0, colon);
                    password = args[i + 1].substring(colon + 1);
                    break;
                case "--authorized-keys":
                    keys = Path.of(args[i + 1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]
                            + "; usage: [--port N] [--user name:password] [--authorized-keys FILE]");
            }
        }
        SshStub stub = start(port, user, password, keys);
        System.out.println("sshd stand-in listening on 127.0.0.1:" + stub.getPort() + " (user " + user + ")");
        Thread.currentThread().join();
    }
}
