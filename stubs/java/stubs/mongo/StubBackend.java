// Stand-in for a MongoDB server (mongod) for development and tests: the in-memory backend of
// mongo-java-server, plus SCRAM-SHA-1/SCRAM-SHA-256 login against the users it holds, PLAIN on
// $external against them (as mongod with LDAP), MONGODB-X509 for $external users named by the TLS
// client certificate's subject, and the isMaster fields of a replica set member; views (Views) and
// mapReduce on Rhino (MapReduce); users, roles, currentOp and killOp (Admin); explain (Explain).
package stubs.mongo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.x500.X500Principal;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import io.netty.handler.ssl.SslHandler;

public class StubBackend extends MemoryBackend {

    private static final Set<String> OPEN_COMMANDS = Set.of("ismaster", "hello", "saslstart", "saslcontinue", "authenticate", "buildinfo", "getlasterror", "ping");
    private static final int ITERATIONS_SHA1 = 10000, ITERATIONS_SHA256 = 15000;

    /** "db.collection" to the validator create or collMod set */
    private final Map<String, Document> validators = new ConcurrentHashMap<>();
    /** "db.user" to password */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Set<Channel> authenticated = ConcurrentHashMap.newKeySet();
    private final Map<Channel, Scram> conversations = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Views views = new Views();
    private final Admin admin = new Admin(users);

    String replSet;
    List<String> members = new ArrayList<>();
    int port;

    public void addUser(String db, String user, String password) {
        users.put(db + "." + user, password);
        admin.auth = true;
        admin.setRoles(db, user, List.of(new Document("role", "root").append("db", "admin")));
    }

    @Override
    public Document handleCommand(Channel channel, String db, String command, Document query) {
        // Each client command is an operation that currentOp lists and killOp can stop (Admin).
        return admin.run(channel, db, command, query, this::handle);
    }

    private Document handle(Channel channel, String db, String command, Document query) {
        String name = command.toLowerCase();
        if (admin.auth && !authenticated.contains(channel) && !OPEN_COMMANDS.contains(name)) {
            return error(13, "Unauthorized", "command " + command + " requires authentication");
        }
        switch (name) {
            case "saslstart":
                return saslStart(channel, db, query);
            case "saslcontinue":
                return saslContinue(channel, query);
            case "authenticate":
                return authenticateX509(channel, db, query);
            case "ismaster": {
                Document reply = super.handleCommand(channel, db, command, query);
                Object mechs = query.get("saslSupportedMechs");
                if (mechs != null && users.containsKey(mechs.toString())) {
                    reply.put("saslSupportedMechs", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"));
                }
                if (replSet != null) {
                    String me = members.stream().filter(m -> m.endsWith(":" + port)).findFirst().orElse("127.0.0.1:" + port);
                    reply.put("ismaster", me.equals(members.get(0)));
                    reply.put("secondary", !me.equals(members.get(0)));
                    reply.put("setName", replSet);
                    reply.put("hosts", members);
                    reply.put("primary", members.get(0));
                    reply.put("me", me);
                }
                return reply;
            }
            case "collmod": {
                // The memory backend has no collMod and keeps no options: the validator is kept here
                // and shown by listCollections; documents are not checked against it.
                String collection = String.valueOf(query.get(command));
                Document list = super.handleCommand(channel, db, "listCollections", new Document("listCollections", 1));
                if (((List<?>) ((Document) list.get("cursor")).get("firstBatch")).stream()
                        .noneMatch(info -> collection.equals(((Document) info).get("name")))) {
                    return error(26, "NamespaceNotFound", "ns does not exist: " + db + "." + collection);
                }
                if (query.containsKey("validator")) {
                    validators.put(db + "." + collection, (Document) query.get("validator"));
                }
                return new Document("ok", 1.0);
            }
            case "insert":
            case "update":
            case "delete":
                if ("system.js".equals(query.get(command))) {
                    return writeSystemJs(db, name, query);
                }
                return super.handleCommand(channel, db, command, query);
            case "mapreduce":
                return MapReduce.run(db, query, (database, cmd, q) -> handleCommand(channel, database, cmd, q));
            case "explain":
                return Explain.run(db, query, (database, cmd, q) -> handleCommand(channel, database, cmd, q));
            case "create":
            case "drop":
            case "aggregate":
            case "find":
            case "count": {
                if ("aggregate".equals(name) && Boolean.TRUE.equals(query.get("explain"))) {
                    // The aggregate's own explain option (the driver's explainAggregate) answers as the explain command.
                    Document explained = new Document(query);
                    explained.remove("explain");
                    return Explain.run(db, new Document("explain", explained), (database, cmd, q) -> handleCommand(channel, database, cmd, q));
                }
                Document reply = views.handle(db, name, query, (cmd, q) -> super.handleCommand(channel, db, cmd, q));
                if (reply == null) {
                    reply = super.handleCommand(channel, db, command, query);
                    if ("create".equals(name) && query.get("validator") instanceof Document) {
                        validators.put(db + "." + query.get(command), (Document) query.get("validator"));
                    } else if ("drop".equals(name)) {
                        validators.remove(db + "." + query.get(command));
                    }
                }
                return reply;
            }
            case "listcollections": {
                Document reply = super.handleCommand(channel, db, command, query);
                views.addTo(db, reply);
                // The memory backend leaves system collections out; mongod lists system.js among them.
                if (listDatabaseNames().contains(db) && resolveDatabase(db).resolveCollection("system.js", false) != null) {
                    @SuppressWarnings("unchecked")
                    List<Object> batch = (List<Object>) ((Document) reply.get("cursor")).get("firstBatch");
                    batch.add(new Document("name", "system.js").append("type", "collection").append("options", new Document())
                            .append("info", new Document("readOnly", false)));
                }
                for (Object entry : (List<?>) ((Document) reply.get("cursor")).get("firstBatch")) {
                    Document info = (Document) entry;
                    Document validator = validators.get(db + "." + info.get("name"));
                    if (validator != null && info.get("options") instanceof Document) {
                        ((Document) info.get("options")).put("validator", validator);
                    }
                }
                // The memory backend ignores the filter: its plain fields (name, type) are matched here.
                if (query.get("filter") instanceof Document) {
                    Document filter = (Document) query.get("filter");
                    ((List<?>) ((Document) reply.get("cursor")).get("firstBatch")).removeIf(entry -> filter.entrySet().stream()
                            .anyMatch(field -> !(field.getValue() instanceof Document) && !field.getValue().equals(((Document) entry).get(field.getKey()))));
                }
                return reply;
            }
            case "usersinfo": case "createuser": case "updateuser": case "dropuser": case "grantrolestouser": case "revokerolesfromuser":
            case "rolesinfo": case "createrole": case "updaterole": case "droprole": case "currentop": case "killop":
                return admin.handle(channel, db, command, query);
            default:
                return super.handleCommand(channel, db, command, query);
        }
    }

    /**
     * Stored functions: the memory backend refuses every write to a system collection, so inserts,
     * updates and deletes of <db>.system.js go to the collection here, with write errors as mongod gives them.
     */
    private Document writeSystemJs(String db, String command, Document query) {
        de.bwaldvogel.mongo.MongoDatabase database = resolveDatabase(db);
        de.bwaldvogel.mongo.MongoCollection<?> collection = database.resolveCollection("system.js", false);
        if (collection == null) {
            collection = database.createCollectionOrThrowIfExists("system.js");
        }
        List<?> items = (List<?>) query.get(command.equals("insert") ? "documents" : command.equals("update") ? "updates" : "deletes");
        List<Document> writeErrors = new ArrayList<>();
        List<Document> upserted = new ArrayList<>();
        int n = 0, modified = 0;
        for (int i = 0; i < items.size(); i++) {
            Document item = (Document) items.get(i);
            try {
                if (command.equals("insert")) {
                    List<Document> errors = collection.insertDocuments(List.of(item), true);
                    if (!errors.isEmpty()) {
                        writeErrors.add(errors.get(0).append("index", i));
                        break;
                    }
                    n++;
                } else if (command.equals("delete")) {
                    n += collection.deleteDocuments((Document) item.get("q"), ((Number) item.get("limit")).intValue());
                } else {
                    Document result = collection.updateDocuments((Document) item.get("q"), (Document) item.get("u"),
                            de.bwaldvogel.mongo.backend.ArrayFilters.empty(), Boolean.TRUE.equals(item.get("multi")),
                            Boolean.TRUE.equals(item.get("upsert")), de.bwaldvogel.mongo.oplog.NoopOplog.get());
                    n += ((Number) result.get("n")).intValue();
                    modified += ((Number) result.get("nModified")).intValue();
                    if (result.get("upserted") != null) {
                        upserted.add(new Document("index", i).append("_id", result.get("upserted")));
                    }
                }
            } catch (de.bwaldvogel.mongo.exception.MongoServerError e) {
                writeErrors.add(new Document("index", i).append("code", e.getCode()).append("errmsg", e.getMessageWithoutErrorCode()));
                break;
            }
        }
        Document reply = new Document("n", n);
        if (command.equals("update")) {
            reply.append("nModified", modified);
            if (!upserted.isEmpty()) {
                reply.append("upserted", upserted);
            }
        }
        if (!writeErrors.isEmpty()) {
            reply.append("writeErrors", writeErrors);
        }
        return reply.append("ok", 1.0);
    }

    @Override
    public void handleClose(Channel channel) {
        authenticated.remove(channel);
        admin.closed(channel);
        conversations.remove(channel);
        super.handleClose(channel);
    }

    private Document saslStart(Channel channel, String db, Document query) {
        String mechanism = String.valueOf(query.get("mechanism"));
        if ("PLAIN".equals(mechanism) && "$external".equals(db)) {
            // "authzid\0user\0password", checked against the logins as an LDAP server would
            String[] parts = payload(query).split("\0", -1);
            if (parts.length != 3 || !parts[2].equals(users.get("admin." + parts[1]))) {
                return authFailed();
            }
            authenticated.add(channel);
            admin.loggedIn(channel, db + "." + parts[1]);
            return reply(true, "");
        }
        boolean sha256 = "SCRAM-SHA-256".equals(mechanism);
        if (!sha256 && !"SCRAM-SHA-1".equals(mechanism)) {
            return error(2, "BadValue", "Received authentication for mechanism " + mechanism + " which is unknown or not enabled");
        }
        // client-first-message: "n,,n=user,r=nonce"
        String clientFirst = payload(query);
        String bare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
        Map<String, String> attrs = attributes(bare);
        String user = attrs.get("n").replace("=2C", ",").replace("=3D", "=");
        String password = users.get(db + "." + user);
        if (password == null || "$external".equals(db)) {
            return authFailed();
        }
        Scram scram = new Scram();
        scram.sha256 = sha256;
        scram.user = db + "." + user;
        scram.skipEmptyExchange = query.get("options") instanceof Document
                && Boolean.TRUE.equals(((Document) query.get("options")).get("skipEmptyExchange"));
        // A fresh random salt is drawn on every saslStart, unlike mongod, which stores one salt
        // with each user's credentials and returns that same salt at every login.
        byte[] salt = new byte[sha256 ? 28 : 16];
        random.nextBytes(salt);
        byte[] serverNonce = new byte[24];
        random.nextBytes(serverNonce);
        scram.nonce = attrs.get("r") + Base64.getEncoder().encodeToString(serverNonce);
        int iterations = sha256 ? ITERATIONS_SHA256 : ITERATIONS_SHA1;
        // For SCRAM-SHA-256 the password is only NFKC-normalized, while mongod applies SASLprep,
        // which also maps and refuses some characters, so passwords with such characters can
        // derive a different key here.
        String secret = sha256 ? Normalizer.normalize(password, Normalizer.Form.NFKC) : hex(digest("MD5", (user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
        scram.saltedPassword = hi(sha256, secret, salt, iterations);
        String serverFirst = "r=" + scram.nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + iterations;
        scram.authMessage = bare + "," + serverFirst;
        conversations.put(channel, scram);
        return reply(false, serverFirst);
    }

    private Document saslContinue(Channel channel, Document query) {
        Scram scram = conversations.get(channel);
        if (scram == null) {
            return error(17, "ProtocolError", "No SASL session state found");
        }
        if (scram.serverSignature != null) {
            // the empty last step of the exchange
            conversations.remove(channel);
            return reply(true, "");
        }
        // client-final-message: "c=biws,r=nonce,p=proof"
        String clientFinal = payload(query);
        int p = clientFinal.lastIndexOf(",p=");
        Map<String, String> attrs = attributes(clientFinal);
        String alg = scram.sha256 ? "SHA-256" : "SHA-1";
        scram.authMessage += "," + clientFinal.substring(0, p);
        byte[] clientKey = hmac(scram.sha256, scram.saltedPassword, "Client Key");
        byte[] signature = hmac(scram.sha256, digest(alg, clientKey), scram.authMessage);
        byte[] proof = Base64.getDecoder().decode(attrs.get("p"));
        for (int i = 0; i < proof.length && i < signature.length; i++) {
            proof[i] ^= signature[i];
        }
        if (!scram.nonce.equals(attrs.get("r")) || !MessageDigest.isEqual(digest(alg, proof), digest(alg, clientKey))) {
            conversations.remove(channel);
            return authFailed();
        }
        authenticated.add(channel);
        admin.loggedIn(channel, scram.user);
        scram.serverSignature = hmac(scram.sha256, hmac(scram.sha256, scram.saltedPassword, "Server Key"), scram.authMessage);
        if (scram.skipEmptyExchange) {
            conversations.remove(channel);
        }
        return reply(scram.skipEmptyExchange, "v=" + Base64.getEncoder().encodeToString(scram.serverSignature));
    }

    /** MONGODB-X509: the user is the subject of the client certificate (RFC 2253), and must exist in $external. */
    private Document authenticateX509(Channel channel, String db, Document query) {
        if (!"MONGODB-X509".equals(query.get("mechanism")) || !"$external".equals(db)) {
            return error(2, "BadValue", "Unsupported mechanism " + query.get("mechanism") + " on " + db);
        }
        SslHandler ssl = channel.pipeline().get(SslHandler.class);
        String subject = null;
        try {
            if (ssl != null) {
                subject = ((X509Certificate) ssl.engine().getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName(X500Principal.RFC2253);
            }
        } catch (SSLPeerUnverifiedException e) {
            // no client certificate
        }
        if (subject == null) {
            return error(9, "ProtocolError", "No verified subject name available from client");
        }
        Object user = query.get("user");
        if (user != null && !subject.equals(user)) {
            return error(11, "UserNotFound", "There is no x.509 client certificate matching the user.");
        }
        if (!users.containsKey(db + "." + subject)) {
            return error(11, "UserNotFound", "Could not find user \"" + subject + "\" for db \"" + db + "\"");
        }
        authenticated.add(channel);
        admin.loggedIn(channel, db + "." + subject);
        return new Document("dbname", db).append("user", subject).append("ok", 1.0);
    }

    private static class Scram {
        boolean sha256, skipEmptyExchange;
        String nonce, authMessage, user;
        byte[] saltedPassword, serverSignature;
    }

    private static Document reply(boolean done, String payload) {
        Document reply = new Document("conversationId", 1);
        reply.put("done", done);
        reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
        reply.put("ok", 1.0);
        return reply;
    }

    private static Document authFailed() {
        return error(18, "AuthenticationFailed", "Authentication failed.");
    }

    /** An error answer; returned, not thrown, as commands sent with OP_QUERY drop the connection on exceptions. */
    static Document error(int code, String codeName, String message) {
        Document reply = new Document("ok", 0.0);
        reply.put("errmsg", message);
        reply.put("code", code);
        reply.put("codeName", codeName);
        return reply;
    }

    private static String payload(Document query) {
        Object payload = query.get("payload");
        byte[] bytes = payload instanceof BinData ? ((BinData) payload).getData() : String.valueOf(payload).getBytes(StandardCharsets.UTF_8);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> attributes(String message) {
        Map<String, String> attrs = new ConcurrentHashMap<>();
        for (String part : message.split(",")) {
            if (part.length() > 1 && part.charAt(1) == '=') {
                attrs.put(part.substring(0, 1), part.substring(2));
            }
        }
        return attrs;
    }

    private static byte[] hi(boolean sha256, String secret, byte[] salt, int iterations) {
        try {
            String alg = sha256 ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA1";
            return SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(secret.toCharArray(), salt, iterations, sha256 ? 256 : 160)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(boolean sha256, byte[] key, String text) {
        try {
            String alg = sha256 ? "HmacSHA256" : "HmacSHA1";
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key, alg));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String alg, byte[] data) {
        try {
            return MessageDigest.getInstance(alg).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
