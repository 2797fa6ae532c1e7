// Stand-in for MongoDB's user, role and operation commands in the mongod stand-in (StubBackend):
// usersInfo, createUser, updateUser, dropUser, grantRolesToUser, revokeRolesFromUser, rolesInfo
// (built-in and custom roles), createRole, updateRole, dropRole; the privileges the roles give
// (checked for these commands); currentOp over the commands the stand-in is running, with its
// filters and $all, and killOp, which stops a JavaScript operation (mapReduce) at its next
// instructions.
package stubs.mongo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

class Admin {

    /** The commands handled here. */
    static final Set<String> COMMANDS = Set.of("usersinfo", "createuser", "updateuser", "dropuser", "grantrolestouser",
            "revokerolesfromuser", "rolesinfo", "createrole", "updaterole", "droprole", "currentop", "killop");

    /** Built-in roles of every database: their actions on the database. */
    private static final Map<String, List<String>> DB_ROLES = new LinkedHashMap<>();
    /** Built-in roles of admin only: their actions, on every database or on the cluster. */
    private static final Map<String, List<String>> ADMIN_ROLES = new LinkedHashMap<>();
    /** Built-in roles made of other built-in roles (same database). */
    private static final Map<String, List<String>> INHERITED = new LinkedHashMap<>();
    private static final Set<String> CLUSTER_ROLES = Set.of("clusterMonitor", "hostManager", "clusterManager");

    static {
        // Each built-in role gets only a few of the actions mongod gives it, enough for the checks
        // this class makes. So rolesInfo and usersInfo with showPrivileges list much shorter
        // privileges than mongod does.
        List<String> read = List.of("find", "listCollections", "listIndexes", "collStats", "dbStats");
        List<String> write = List.of("insert", "update", "remove", "createCollection", "dropCollection", "createIndex", "dropIndex");
        List<String> userAdmin = List.of("viewUser", "createUser", "dropUser", "changePassword", "changeCustomData",
                "grantRole", "revokeRole", "viewRole", "createRole", "dropRole");
        DB_ROLES.put("read", read);
        DB_ROLES.put("readWrite", write);
        DB_ROLES.put("dbAdmin", List.of("collMod", "collStats", "dbStats", "dropDatabase", "createCollection", "dropCollection",
                "createIndex", "dropIndex", "listCollections", "listIndexes"));
        DB_ROLES.put("userAdmin", userAdmin);
        DB_ROLES.put("dbOwner", List.of());
        ADMIN_ROLES.put("readAnyDatabase", read);
        ADMIN_ROLES.put("readWriteAnyDatabase", write);
        ADMIN_ROLES.put("userAdminAnyDatabase", userAdmin);
        ADMIN_ROLES.put("dbAdminAnyDatabase", DB_ROLES.get("dbAdmin"));
        ADMIN_ROLES.put("clusterMonitor", List.of("inprog", "serverStatus", "listDatabases", "replSetGetStatus"));
        ADMIN_ROLES.put("hostManager", List.of("killop", "shutdown", "logRotate"));
        ADMIN_ROLES.put("clusterManager", List.of("listShards", "replSetConfigure"));
        ADMIN_ROLES.put("clusterAdmin", List.of());
        ADMIN_ROLES.put("backup", List.of("find", "listCollections", "listIndexes"));
        ADMIN_ROLES.put("restore", List.of("insert", "update", "createCollection", "createIndex"));
        ADMIN_ROLES.put("root", List.of());
        INHERITED.put("readWrite", List.of("read"));
        INHERITED.put("dbOwner", List.of("readWrite", "dbAdmin", "userAdmin"));
        INHERITED.put("readWriteAnyDatabase", List.of("readAnyDatabase"));
        INHERITED.put("clusterAdmin", List.of("clusterManager", "clusterMonitor", "hostManager"));
        INHERITED.put("root", List.of("readWriteAnyDatabase", "dbAdminAnyDatabase", "userAdminAnyDatabase", "clusterAdmin", "backup", "restore"));
    }

    /** The operation the current thread runs for a client. */
    private static final ThreadLocal<Op> CURRENT = new ThreadLocal<>();
    private static final AtomicInteger NEXT_OPID = new AtomicInteger(1);

    static {
        // A killed operation's JavaScript ends at the next instructions it runs (interpreted code).
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(new ContextFactory() {
                @Override
                protected Context makeContext() {
                    Context cx = super.makeContext();
                    cx.setInstructionObserverThreshold(10000);
                    return cx;
                }

                @Override
                protected void observeInstructionCount(Context cx, int instructionCount) {
                    checkInterrupt();
                }
            });
        }
    }

    /** "db.user" to password: the logins of StubBackend. */
    private final Map<String, String> passwords;
    /** Whether logins are checked (mongod --auth): set by the stand-in's --user; else, as without --auth, all may do all. */
    boolean auth;
    /** "db.user" to its roles ({role, db}) and customData. */
    private final Map<String, Document> users = new ConcurrentHashMap<>();
    /** "db.role" to its privileges and roles. */
    private final Map<String, Document> roles = new ConcurrentHashMap<>();
    /** Logged-in channels to their "db.user". */
    private final Map<Channel, String> logins = new ConcurrentHashMap<>();
    /** The client connections, numbered as they come. */
    private final Map<Channel, Integer> connections = new ConcurrentHashMap<>();
    private final AtomicInteger nextConnection = new AtomicInteger(1);
    private final Map<Integer, Op> ops = new ConcurrentHashMap<>();

    Admin(Map<String, String> passwords) {
        this.passwords = passwords;
    }

    /** An operation in progress. */
    private static class Op {
        int opid;
        Channel channel;
        String op;
        String ns;
        Document command;
        long start = System.nanoTime();
        volatile boolean killed;
    }

    /** Thrown in the thread of a killed operation. */
    private static class Interrupted extends Error {
        Interrupted() {
            super("operation was interrupted", null, false, false);
        }
    }

    /** Ends the current thread's operation here if it was killed. */
    static void checkInterrupt() {
        Op op = CURRENT.get();
        if (op != null && op.killed) {
            throw new Interrupted();
        }
    }

    /** Answers a command on the given database. */
    interface Handler {
        Document handle(Channel channel, String db, String command, Document query);
    }

    /**
     * Runs a client's command as an operation currentOp lists and killOp can stop; a command run
     * inside another (mapReduce reading its input) is part of that operation.
     */
    Document run(Channel channel, String db, String command, Document query, Handler handler) {
        if (CURRENT.get() != null) {
            return handler.handle(channel, db, command, query);
        }
        connections.computeIfAbsent(channel, c -> nextConnection.getAndIncrement());
        Op op = new Op();
        op.opid = NEXT_OPID.getAndIncrement();
        op.channel = channel;
        op.op = opType(command.toLowerCase());
        Object target = query.get(command);
        op.ns = db + "." + (target instanceof String && !((String) target).isEmpty() && !COMMANDS.contains(command.toLowerCase()) ? target : "$cmd");
        op.command = query;
        ops.put(op.opid, op);
        CURRENT.set(op);
        try {
            return handler.handle(channel, db, command, query);
        } catch (Interrupted e) {
            return StubBackend.error(11601, "Interrupted", e.getMessage());
        } finally {
            CURRENT.remove();
            ops.remove(op.opid);
        }
    }

    /** The operation types of MongoDB before 3.2, which counted commands as queries. */
    private static String opType(String command) {
        switch (command) {
            case "insert":
            case "update":
            case "getmore":
            case "killcursors":
                return command;
            case "delete":
                return "remove";
            default:
                return "query";
        }
    }

    void loggedIn(Channel channel, String user) {
        logins.put(channel, user);
    }

    void closed(Channel channel) {
        logins.remove(channel);
        connections.remove(channel);
    }

    /** Sets a user's roles, as the login of the stand-in's --user gets root. */
    void setRoles(String db, String user, List<Document> userRoles) {
        Document doc = users.computeIfAbsent(db + "." + user, k -> new Document());
        doc.put("roles", userRoles);
    }

    Document handle(Channel channel, String db, String command, Document query) {
        String name = command.toLowerCase();
        Object arg = query.get(command);
        switch (name) {
            case "currentop":
                if (!allowed(channel, "", "inprog")) {
                    return unauthorized(db, command);
                }
                return currentOp(query);
            case "killop":
                if (!"admin".equals(db)) {
                    return StubBackend.error(13, "Unauthorized", "killOp may only be run against the admin database.");
                }
                if (!allowed(channel, "", "killop")) {
                    return unauthorized(db, command);
                }
                if (!(query.get("op") instanceof Number)) {
                    return StubBackend.error(4, "NoSuchKey", "Did not provide \"op\" field");
                }
                Op op = ops.get(((Number) query.get("op")).intValue());
                if (op != null) {
                    op.killed = true;
                    // Answers once the operation has ended (up to 2 s), so a currentOp right after no longer lists it.
                    for (long end = System.currentTimeMillis() + 2000; ops.containsKey(op.opid) && System.currentTimeMillis() < end;) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                return new Document("info", "attempting to kill op").append("ok", 1.0);
            case "usersinfo":
                if (!(arg instanceof String && logins.containsKey(channel) && logins.get(channel).equals(db + "." + arg))
                        && !allowed(channel, db, "viewUser")) {
                    return unauthorized(db, command);
                }
                return usersInfo(db, arg, Boolean.TRUE.equals(query.get("showPrivileges")));
            case "rolesinfo":
                if (!allowed(channel, db, "viewRole")) {
                    return unauthorized(db, command);
                }
                return rolesInfo(db, arg, Boolean.TRUE.equals(query.get("showBuiltinRoles")), Boolean.TRUE.equals(query.get("showPrivileges")));
            default:
                String action = Map.of("createuser", "createUser", "updateuser", "createUser", "dropuser", "dropUser",
                        "grantrolestouser", "grantRole", "revokerolesfromuser", "revokeRole", "createrole", "createRole",
                        "updaterole", "createRole", "droprole", "dropRole").get(name);
                if (!allowed(channel, db, action)) {
                    return unauthorized(db, command);
                }
                return name.endsWith("role") ? writeRole(db, name, String.valueOf(arg), query) : writeUser(db, name, String.valueOf(arg), query);
        }
    }

    private static Document unauthorized(String db, String command) {
        return StubBackend.error(13, "Unauthorized", "not authorized on " + db + " to execute command { " + command + ": ... }");
    }

    // currentOp

    private Document currentOp(Document query) {
        boolean all = Boolean.TRUE.equals(query.get("$all"));
        Document filter = new Document();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            if (!e.getKey().startsWith("$") && !e.getKey().equalsIgnoreCase("currentOp") && !e.getKey().equals("lsid")) {
                filter.put(e.getKey(), e.getValue());
            }
        }
        List<Document> inprog = new ArrayList<>();
        Set<Channel> busy = new LinkedHashSet<>();
        for (Op op : ops.values()) {
            busy.add(op.channel);
            long micros = (System.nanoTime() - op.start) / 1000;
            Document doc = connection(op.channel);
            // numYields is always 0 and waitingForLock is always false here, whatever the
            // operation does. mongod reports the operation's real yield count and lock state.
            doc.append("active", true).append("opid", op.opid).append("secs_running", (int) (micros / 1000000))
                    .append("microsecs_running", micros).append("op", op.op).append("ns", op.ns)
                    .append("query", op.command).append("numYields", 0).append("waitingForLock", false);
            inprog.add(doc);
        }
        if (all) {
            for (Channel channel : connections.keySet()) {
                if (!busy.contains(channel)) {
                    inprog.add(connection(channel).append("active", false));
                }
            }
        }
        // With $all every operation is listed, filters or not.
        if (!all && !filter.isEmpty()) {
            inprog.removeIf(doc -> !new DefaultQueryMatcher().matches(doc, filter));
        }
        return new Document("inprog", inprog).append("ok", 1.0);
    }

    private Document connection(Channel channel) {
        Document doc = new Document("desc", "conn" + connections.getOrDefault(channel, 0));
        doc.put("connectionId", connections.getOrDefault(channel, 0));
        doc.put("client", channel.remoteAddress() == null ? "" : channel.remoteAddress().toString().replaceFirst("^/", ""));
        return doc;
    }

    // Users

    private Document usersInfo(String db, Object arg, boolean showPrivileges) {
        List<Document> result = new ArrayList<>();
        for (String key : new ArrayList<>(passwords.keySet())) {
            String userDb = key.substring(0, key.indexOf('.'));
            String user = key.substring(key.indexOf('.') + 1);
            if (selects(arg, db, userDb, user)) {
                Document doc = new Document("_id", key).append("user", user).append("db", userDb);
                Document stored = users.getOrDefault(key, new Document());
                List<Document> userRoles = roleList(stored.get("roles"));
                doc.put("roles", userRoles);
                if (stored.get("customData") != null) {
                    doc.put("customData", stored.get("customData"));
                }
                // Every user is listed with both SCRAM mechanisms, whatever it was created with,
                // including $external users. mongod lists the mechanisms of each user.
                doc.put("mechanisms", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"));
                if (showPrivileges) {
                    Set<Document> inherited = new LinkedHashSet<>();
                    List<Document> privileges = new ArrayList<>();
                    for (Document role : userRoles) {
                        collect(role, inherited, privileges);
                    }
                    doc.put("inheritedRoles", new ArrayList<>(inherited));
                    doc.put("inheritedPrivileges", privileges);
                }
                result.add(doc);
            }
        }
        return new Document("users", result).append("ok", 1.0);
    }

    /** Whether a usersInfo/rolesInfo argument (1, name, {user|role, db}, a list, {forAllDBs}) names this entry. */
    private static boolean selects(Object arg, String db, String entryDb, String name) {
        if (arg instanceof List) {
            return ((List<?>) arg).stream().anyMatch(a -> selects(a, db, entryDb, name));
        }
        if (arg instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) arg;
            if (Boolean.TRUE.equals(m.get("forAllDBs"))) {
                return true;
            }
            Object n = m.containsKey("user") ? m.get("user") : m.get("role");
            return name.equals(n) && entryDb.equals(m.get("db"));
        }
        if (arg instanceof String) {
            return name.equals(arg) && entryDb.equals(db);
        }
        return entryDb.equals(db);
    }

    private Document writeUser(String db, String command, String user, Document query) {
        String key = db + "." + user;
        boolean exists = passwords.containsKey(key);
        if (command.equals("createuser") && exists) {
            return StubBackend.error(51003, "Location51003", "User \"" + user + "@" + db + "\" already exists");
        }
        if (!command.equals("createuser") && !exists) {
            return StubBackend.error(11, "UserNotFound", "Could not find user \"" + user + "\" for db \"" + db + "\"");
        }
        if (command.equals("createuser") && !(query.get("pwd") instanceof String) && !"$external".equals(db)) {
            return StubBackend.error(2, "BadValue", "Must provide a 'pwd' field for all user documents, except those with '$external' as the user's source db");
        }
        List<Document> given = roleList(query.get("roles"), db);
        for (Document role : given) {
            if (findRole(role) == null) {
                return StubBackend.error(31, "RoleNotFound", "Could not find role: " + role.get("role") + "@" + role.get("db"));
            }
        }
        Document stored = users.computeIfAbsent(key, k -> new Document("roles", new ArrayList<Document>()));
        List<Document> current = new ArrayList<>(roleList(stored.get("roles")));
        switch (command) {
            case "dropuser":
                passwords.remove(key);
                users.remove(key);
                return new Document("ok", 1.0);
            case "grantrolestouser":
                given.stream().filter(r -> !current.contains(r)).forEach(current::add);
                break;
            case "revokerolesfromuser":
                current.removeAll(given);
                break;
            default:
                if (command.equals("createuser") || query.containsKey("roles")) {
                    current.clear();
                    current.addAll(given);
                }
                if (query.get("pwd") instanceof String || command.equals("createuser")) {
                    // $external users have no password here; SCRAM refuses them (StubBackend)
                    passwords.put(key, query.get("pwd") instanceof String ? (String) query.get("pwd") : "");
                }
                if (query.containsKey("customData")) {
                    stored.put("customData", query.get("customData"));
                }
        }
        stored.put("roles", current);
        return new Document("ok", 1.0);
    }

    // Roles

    /** Roles as {role, db}: a name alone is a role of the given database. */
    private static List<Document> roleList(Object value, String db) {
        List<Document> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object r : (List<?>) value) {
                if (r instanceof Map) {
                    list.add(new Document("role", ((Map<?, ?>) r).get("role")).append("db", ((Map<?, ?>) r).get("db")));
                } else {
                    list.add(new Document("role", String.valueOf(r)).append("db", db));
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Document> roleList(Object value) {
        return value instanceof List ? (List<Document>) value : List.of();
    }

    private static boolean isBuiltin(String role, String db) {
        return DB_ROLES.containsKey(role) || ("admin".equals(db) && ADMIN_ROLES.containsKey(role));
    }

    /** The role's definition ({role, db, isBuiltin, roles, privileges}), or null if there is none. */
    private Document findRole(Document ref) {
        String role = String.valueOf(ref.get("role"));
        String db = String.valueOf(ref.get("db"));
        if (isBuiltin(role, db)) {
            boolean admin = ADMIN_ROLES.containsKey(role);
            List<String> actions = admin ? ADMIN_ROLES.get(role) : DB_ROLES.get(role);
            List<Document> privileges = new ArrayList<>();
            if (!actions.isEmpty()) {
                Document resource = CLUSTER_ROLES.contains(role) ? new Document("cluster", true)
                        : new Document("db", admin ? "" : db).append("collection", "");
                privileges.add(new Document("resource", resource).append("actions", actions));
            }
            List<Document> inherited = new ArrayList<>();
            for (String r : INHERITED.getOrDefault(role, List.of())) {
                inherited.add(new Document("role", r).append("db", db));
            }
            return new Document("role", role).append("db", db).append("isBuiltin", true).append("roles", inherited).append("privileges", privileges);
        }
        Document custom = roles.get(db + "." + role);
        return custom == null ? null : new Document("role", role).append("db", db).append("isBuiltin", false)
                .append("roles", custom.get("roles")).append("privileges", custom.get("privileges"));
    }

    /** Adds the roles the role inherits (not itself) and the privileges of both. */
    private void collect(Document ref, Set<Document> inherited, List<Document> privileges) {
        Document role = findRole(ref);
        if (role == null) {
            return;
        }
        privileges.addAll(roleList(role.get("privileges")));
        for (Document r : roleList(role.get("roles"))) {
            Document plain = new Document("role", r.get("role")).append("db", r.get("db"));
            if (inherited.add(plain)) {
                collect(plain, inherited, privileges);
            }
        }
    }

    /** Whether the channel's login may take the action on the database ("" for the cluster). */
    private boolean allowed(Channel channel, String db, String action) {
        if (!auth) {
            return true;
        }
        String login = logins.get(channel);
        if (login == null) {
            return false;
        }
        Set<Document> all = new LinkedHashSet<>(roleList(users.getOrDefault(login, new Document()).get("roles")));
        List<Document> privileges = new ArrayList<>();
        for (Document role : new ArrayList<>(all)) {
            collect(role, all, privileges);
        }
        for (Document p : privileges) {
            Map<?, ?> resource = (Map<?, ?>) p.get("resource");
            // The collection of a privilege's resource is never looked at, so a custom privilege
            // on one collection counts for the whole database. In mongod, these user and role
            // commands need a resource that covers the database itself.
            boolean applies = db.isEmpty() ? Boolean.TRUE.equals(resource.get("cluster"))
                    : resource.containsKey("db") && ("".equals(resource.get("db")) || db.equals(resource.get("db")));
            if (applies && ((List<?>) p.get("actions")).contains(action)) {
                return true;
            }
        }
        return false;
    }

    private Document rolesInfo(String db, Object arg, boolean showBuiltin, boolean showPrivileges) {
        List<Document> result = new ArrayList<>();
        List<Document> candidates = new ArrayList<>();
        if (arg instanceof Number || (arg instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) arg).get("forAllDBs")))) {
            if (showBuiltin) {
                DB_ROLES.keySet().forEach(r -> candidates.add(new Document("role", r).append("db", db)));
                if ("admin".equals(db)) {
                    ADMIN_ROLES.keySet().forEach(r -> candidates.add(new Document("role", r).append("db", db)));
                }
            }
            roles.keySet().stream().sorted().forEach(k -> candidates.add(
                    new Document("role", k.substring(k.indexOf('.') + 1)).append("db", k.substring(0, k.indexOf('.')))));
            candidates.removeIf(r -> !(arg instanceof Map) && !db.equals(r.get("db")));
        } else {
            candidates.addAll(roleList(arg instanceof List ? arg : List.of(arg), db));
        }
        for (Document ref : candidates) {
            Document role = findRole(ref);
            if (role == null) {
                continue;
            }
            Set<Document> inherited = new LinkedHashSet<>();
            List<Document> privileges = new ArrayList<>();
            collect(ref, inherited, privileges);
            Document doc = new Document("_id", ref.get("db") + "." + ref.get("role")).append("role", ref.get("role")).append("db", ref.get("db"))
                    .append("isBuiltin", role.get("isBuiltin")).append("roles", role.get("roles")).append("inheritedRoles", new ArrayList<>(inherited));
            if (showPrivileges) {
                doc.put("privileges", role.get("privileges"));
                doc.put("inheritedPrivileges", privileges);
            }
            result.add(doc);
        }
        return new Document("roles", result).append("ok", 1.0);
    }

    private Document writeRole(String db, String command, String role, Document query) {
        String key = db + "." + role;
        if (isBuiltin(role, db)) {
            return StubBackend.error(2, "BadValue", "Cannot " + (command.equals("createrole") ? "create" : "modify") + " a built-in role: " + role + "@" + db);
        }
        if (command.equals("createrole") && roles.containsKey(key)) {
            return StubBackend.error(51002, "Location51002", "Role \"" + role + "@" + db + "\" already exists");
        }
        if (!command.equals("createrole") && !roles.containsKey(key)) {
            return StubBackend.error(31, "RoleNotFound", "Role " + role + "@" + db + " not found");
        }
        if (command.equals("droprole")) {
            roles.remove(key);
            // Only users lose the dropped role. Custom roles that inherit it keep it in their
            // roles list, whereas mongod's dropRole also removes it from those roles.
            for (Document user : users.values()) {
                user.put("roles", new ArrayList<>(roleList(user.get("roles"))));
                roleList(user.get("roles")).removeIf(r -> role.equals(r.get("role")) && db.equals(r.get("db")));
            }
            return new Document("ok", 1.0);
        }
        List<Document> inherited = roleList(query.get("roles"), db);
        for (Document r : inherited) {
            if (findRole(r) == null) {
                return StubBackend.error(31, "RoleNotFound", "Could not find role: " + r.get("role") + "@" + r.get("db"));
            }
        }
        if (command.equals("createrole") && (!query.containsKey("privileges") || !query.containsKey("roles"))) {
            return StubBackend.error(4, "NoSuchKey", "\"createRole\" command requires a \"" + (query.containsKey("roles") ? "privileges" : "roles") + "\" array");
        }
        Document stored = roles.computeIfAbsent(key, k -> new Document("privileges", new ArrayList<>()).append("roles", new ArrayList<>()));
        if (query.containsKey("privileges")) {
            stored.put("privileges", query.get("privileges"));
        }
        if (query.containsKey("roles")) {
            stored.put("roles", inherited);
        }
        return new Document("ok", 1.0);
    }
}
