// Stand-in for a MongoDB server (mongod) for development and tests: an in-memory server on
// 127.0.0.1 (mongo-java-server), with optional SCRAM login, TLS from PEM files (with --ssl-ca, client
// certificates are asked for and checked against that CA, as mongod's CA file does) and replica set
// answers. Started by stubs/mongod, or in-process by tests through start(...).
package stubs.mongo;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import de.bwaldvogel.mongo.MongoServer;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;

public class MongoStub implements AutoCloseable {

    private final MongoServer server;
    private final int port;

    private MongoStub(MongoServer server, int port) {
        this.server = server;
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void close() {
        server.shutdownNow();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port; user null for no login. */
    public static MongoStub start(int port, String user, String password) throws Exception {
        List<String> args = new ArrayList<>(List.of("--port", String.valueOf(port)));
        if (user != null) {
            args.addAll(List.of("--user", user + ":" + password));
        }
        return start(args.toArray(new String[0]));
    }

    /** Starts a server with the command line options of main. */
    public static MongoStub start(String... args) throws Exception {
        StubBackend backend = new StubBackend();
        int port = 27017;
        String sslKey = null, sslCert = null, sslCa = null;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            // Option names differ from mongod's: mongod uses --replSet, --tlsCertificateKeyFile
            // and --tlsCAFile. Every option takes a value, and any other flag is rejected with the
            // usage text.
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(value);
                    break;
                case "--user":
                    int colon = value.indexOf(':');
                    // Users are created only in the admin database.
                    backend.addUser("admin", value.substring(0, colon), value.substring(colon + 1));
                    break;
                case "--ssl-key":
                    sslKey = value;
                    break;
                case "--ssl-cert":
                    sslCert = value;
                    break;
                case "--ssl-ca":
                    sslCa = value;
                    break;
                case "--replset":
                    backend.replSet = value;
                    break;
                case "--members":
                    backend.members = Arrays.asList(value.split(","));
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]
                            + "; usage: [--port N] [--user name:password] [--ssl-key FILE --ssl-cert FILE [--ssl-ca FILE]] [--replset NAME --members host:port,...]");
            }
            i++;
        }
        MongoServer server = new MongoServer(backend);
        if (sslKey != null) {
            enableSsl(server, sslKey, sslCert, sslCa);
        }
        server.bind("127.0.0.1", port);
        backend.port = server.getLocalAddress().getPort();
        if (backend.replSet != null && backend.members.isEmpty()) {
            // Without --members, the replica set answers list only this server.
            backend.members = List.of("127.0.0.1:" + backend.port);
        }
        return new MongoStub(server, backend.port);
    }

    private static void enableSsl(MongoServer server, String keyFile, String certFile, String caFile) throws Exception {
        PrivateKey key = null;
        List<X509Certificate> chain = new ArrayList<>();
        for (String file : certFile == null ? List.of(keyFile) : List.of(keyFile, certFile)) {
            try (Reader reader = new FileReader(file); PEMParser parser = new PEMParser(reader)) {
                for (Object o; (o = parser.readObject()) != null;) {
                    if (o instanceof PEMKeyPair) {
                        key = new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) o).getPrivate();
                    } else if (o instanceof PrivateKeyInfo) {
                        key = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) o);
                    } else if (o instanceof X509CertificateHolder) {
                        chain.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) o));
                    }
                }
            }
        }
        // The private key is read as unencrypted. Because the password is an empty string,
        // encrypted PEM keys are not supported.
        SslContextBuilder builder = SslContextBuilder.forServer(key, "", chain.toArray(new X509Certificate[0]));
        if (caFile != null) {
            builder.trustManager(new File(caFile)).clientAuth(ClientAuth.REQUIRE);
        }
        // MongoServer.enableSsl takes no trust settings: the context is set in the field it fills.
        Field sslContext = MongoServer.class.getDeclaredField("sslContext");
        sslContext.setAccessible(true);
        sslContext.set(server, builder.build());
    }

    public static void main(String[] args) throws Exception {
        MongoStub stub = start(args);
        System.out.println("mongod stand-in listening on 127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }
}
