// Stand-in for MongoDB's mongodump and mongorestore command-line tools (not packaged for this
// system): a Java main on the legacy driver behind the stubs/mongodump and stubs/mongorestore
// scripts. It answers --version and --help, takes the host/port, authentication and TLS options,
// writes and reads the dump folder layout <out>/<db>/<coll>.bson + <coll>.metadata.json (.gz with
// --gzip) and an archive file of its own format, and prints the tools' progress lines on stderr,
// ending with "Failed: <error>" and a non-zero exit on an error.
package stubs.dump;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bson.BSONObject;
import org.bson.BasicBSONDecoder;
import org.bson.BasicBSONEncoder;

import com.mongodb.*;

public final class DumpTools {

    static final String VERSION = "r3.6.0";

    /** Options of both tools; value options take "=v" or the next argument. */
    static final Set<String> FLAGS = new HashSet<>(Arrays.asList("--ssl", "--sslAllowInvalidCertificates",
            "--sslAllowInvalidHostnames", "--gzip", "--repair", "--dumpDbUsersAndRoles", "--oplog", "--forceTableScan",
            "--drop", "--keepIndexVersion", "--noIndexRestore", "--noOptionsRestore", "--maintainInsertionOrder",
            "--stopOnError", "--bypassDocumentValidation", "--restoreDbUsersAndRoles", "--oplogReplay", "--help",
            "--version", "--quiet", "-v", "--verbose"));

    final String tool;
    final Map<String, String> opts = new LinkedHashMap<>();
    final List<String> positional = new ArrayList<>();

    DumpTools(String tool, String[] args) {
        this.tool = tool;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            // Only arguments starting with two dashes, and -v, count as options here. The short
            // forms the help lists (-h, -u, -p, -d, -c, -o, -q) therefore become positional
            // arguments, whereas the real tools accept them as options.
            if (a.startsWith("--") || a.equals("-v")) {
                int eq = a.indexOf('=');
                if (eq > 0) {
                    opts.put(a.substring(0, eq), a.substring(eq + 1));
                } else if (FLAGS.contains(a) || (a.equals("--archive") && (i + 1 >= args.length || args[i + 1].startsWith("-")))) {
                    opts.put(a, "");
                } else if (i + 1 < args.length) {
                    opts.put(a, args[++i]);
                } else {
                    throw new IllegalArgumentException("error parsing command line options: expected argument for flag `" + a + "'");
                }
            } else {
                positional.add(a);
            }
        }
    }

    boolean has(String o) {
        return opts.containsKey(o);
    }

    String get(String o) {
        return opts.get(o);
    }

    static void log(String msg) {
        System.err.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()) + "\t" + msg);
        System.err.flush();
    }

    static int run(String tool, String[] args, Body body) {
        DumpTools t;
        try {
            t = new DumpTools(tool, args);
        } catch (IllegalArgumentException e) {
            log("Failed: " + e.getMessage());
            return 3;
        }
        if (t.has("--version")) {
            System.out.println(tool + " version: " + VERSION);
            // Prints a fixed git line where the real tools print the commit hash of their build.
            System.out.println("git version: stand-in");
            return 0;
        }
        if (t.has("--help")) {
            System.out.println(t.help());
            return 0;
        }
        try (MongoClient client = t.connect()) {
            body.run(t, client);
            return 0;
        } catch (Exception e) {
            String m = e.getMessage() == null ? e.toString() : e.getMessage();
            log("Failed: " + m.replace('\n', ' '));
            return 1;
        }
    }

    interface Body {
        void run(DumpTools t, MongoClient client) throws Exception;
    }

    String help() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage:\n  ").append(tool).append(" <options>").append(tool.equals("mongorestore") ? " <directory or file to restore>" : "").append("\n\n");
        sb.append("general options:\n      --help\n      --version\n\n");
        sb.append("connection options:\n  -h, --host=<hostname>\n      --port=<port>\n\n");
        sb.append("ssl options:\n      --ssl\n      --sslCAFile=<filename>\n      --sslPEMKeyFile=<filename>\n      --sslPEMKeyPassword=<password>\n      --sslAllowInvalidCertificates\n      --sslAllowInvalidHostnames\n\n");
        sb.append("authentication options:\n  -u, --username=<username>\n  -p, --password=<password>\n      --authenticationDatabase=<database-name>\n      --authenticationMechanism=<mechanism>\n\n");
        sb.append("namespace options:\n  -d, --db=<database-name>\n  -c, --collection=<collection-name>\n\n");
        if (tool.equals("mongodump")) {
            sb.append("query options:\n  -q, --query=\n      --forceTableScan\n\n");
            sb.append("output options:\n  -o, --out=<directory-path>\n      --gzip\n      --repair\n      --oplog\n      --archive=<file-path>\n      --dumpDbUsersAndRoles\n");
        } else {
            sb.append("input options:\n      --objcheck\n      --oplogReplay\n      --oplogLimit=<seconds>[:ordinal]\n      --archive=<filename>\n      --restoreDbUsersAndRoles\n      --dir=<directory-name>\n      --gzip\n\n");
            sb.append("restore options:\n      --drop\n      --noIndexRestore\n      --noOptionsRestore\n      --keepIndexVersion\n      --maintainInsertionOrder\n      --stopOnError\n      --bypassDocumentValidation\n");
        }
        return sb.toString();
    }

    MongoClient connect() throws Exception {
        String host = opts.getOrDefault("--host", "localhost");
        int port = Integer.parseInt(opts.getOrDefault("--port", "27017"));
        List<ServerAddress> servers = new ArrayList<>();
        if (host.contains("/")) {
            // The replica-set name before the slash is dropped and the listed hosts are used
            // directly; the real tools use that name to connect to the set.
            host = host.substring(host.indexOf('/') + 1);
        }
        for (String h : host.split(",")) {
            int c = h.lastIndexOf(':');
            servers.add(c > 0 ? new ServerAddress(h.substring(0, c), Integer.parseInt(h.substring(c + 1))) : new ServerAddress(h, port));
        }
        MongoClientOptions.Builder b = MongoClientOptions.builder().serverSelectionTimeout(10000);
        if (has("--ssl")) {
            b.sslEnabled(true).sslInvalidHostNameAllowed(has("--sslAllowInvalidHostnames")).sslContext(sslContext());
        }
        MongoCredential credential = null;
        if (has("--username")) {
            String user = get("--username");
            String source = opts.getOrDefault("--authenticationDatabase", "admin");
            // A missing --password becomes an empty password, while the real tools prompt for one
            // on the terminal.
            char[] pw = opts.getOrDefault("--password", "").toCharArray();
            String mech = opts.getOrDefault("--authenticationMechanism", "SCRAM-SHA-1");
            switch (mech) {
                case "SCRAM-SHA-256": credential = MongoCredential.createScramSha256Credential(user, source, pw); break;
                case "PLAIN": credential = MongoCredential.createPlainCredential(user, "$external", pw); break;
                case "MONGODB-X509": credential = MongoCredential.createMongoX509Credential(user); break;
                case "GSSAPI": credential = MongoCredential.createGSSAPICredential(user); break;
                default: credential = MongoCredential.createScramSha1Credential(user, source, pw);
            }
        }
        MongoClient client = credential == null ? new MongoClient(servers, b.build())
                : new MongoClient(servers, credential, b.build());
        client.getDatabase("admin").runCommand(new org.bson.Document("isMaster", 1));
        return client;
    }

    SSLContext sslContext() throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        TrustManager[] tms;
        if (has("--sslAllowInvalidCertificates")) {
            tms = new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) { }
                public void checkServerTrusted(X509Certificate[] c, String a) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            } };
        } else if (has("--sslCAFile")) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            try (InputStream in = new FileInputStream(get("--sslCAFile"))) {
                int i = 0;
                for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    ks.setCertificateEntry("ca" + i++, c);
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            tms = tmf.getTrustManagers();
        } else {
            tms = null;
        }
        // Key managers are always null, so --sslPEMKeyFile and --sslPEMKeyPassword are parsed but
        // never used and no client certificate is sent, unlike the real tools.
        ctx.init(null, tms, null);
        return ctx;
    }

    // ---- BSON streams ----

    static void writeDoc(OutputStream out, BSONObject doc) throws IOException {
        out.write(new BasicBSONEncoder().encode(doc));
    }

    /** The next document of a stream of concatenated BSON documents, or null at its end. */
    static BSONObject readDoc(InputStream in) throws IOException {
        byte[] len = new byte[4];
        int n = in.readNBytes(len, 0, 4);
        if (n == 0) {
            return null;
        }
        if (n < 4) {
            throw new IOException("truncated BSON document");
        }
        int size = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
        if (size < 5) {
            throw new IOException("invalid BSON document size " + size);
        }
        byte[] all = new byte[size];
        System.arraycopy(len, 0, all, 0, 4);
        if (in.readNBytes(all, 4, size - 4) != size - 4) {
            throw new IOException("truncated BSON document");
        }
        return new com.mongodb.DefaultDBDecoder().decode(all, (com.mongodb.DBCollection) null);
    }

    static OutputStream output(Path p, boolean gzip) throws IOException {
        OutputStream out = new BufferedOutputStream(Files.newOutputStream(p));
        return gzip ? new GZIPOutputStream(out) : out;
    }

    static InputStream input(Path p) throws IOException {
        InputStream in = new BufferedInputStream(Files.newInputStream(p));
        in.mark(2);
        int a = in.read(), b = in.read();
        in.reset();
        return a == 0x1f && b == 0x8b ? new BufferedInputStream(new GZIPInputStream(in)) : in;
    }

    /** { options, indexes } of a collection, as mongodump writes it to <coll>.metadata.json. */
    static BasicDBObject metadata(DB db, String coll) {
        BasicDBList indexes = new BasicDBList();
        for (DBObject i : db.getCollection(coll).getIndexInfo()) {
            BasicDBObject index = new BasicDBObject((Map) i.toMap());
            index.removeField("ns");
            indexes.add(index);
        }
        BasicDBObject options = new BasicDBObject();
        DBObject cursor = (DBObject) db.command(new BasicDBObject("listCollections", 1)).get("cursor");
        if (cursor != null) {
            for (Object o : (List) cursor.get("firstBatch")) {
                DBObject info = (DBObject) o;
                if (coll.equals(info.get("name")) && info.get("options") instanceof DBObject) {
                    options.putAll((DBObject) info.get("options"));
                }
            }
        }
        return new BasicDBObject("options", options).append("indexes", indexes);
    }

    static String progress(String ns, long done, long total) {
        int width = 24;
        int filled = total > 0 ? (int) (width * done / total) : width;
        StringBuilder bar = new StringBuilder("[");
        for (int i = 0; i < width; i++) {
            bar.append(i < filled ? '#' : '.');
        }
        double pct = total > 0 ? 100.0 * done / total : 100.0;
        return bar.append("]  ").append(ns).append("  ").append(done).append("/").append(total)
                .append(String.format(Locale.ROOT, "  (%.1f%%)", pct)).toString();
    }

    static String json(DBObject o) {
        return com.mongodb.util.JSON.serialize(o);
    }

}
