package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import org.bson.BSONObject;
import org.pmw.tinylog.Logger;

/**
 * A mongo shell process (the executable MongoTool gives, started without a database) that the
 * shell tab talks to through its standard input and output. The session connects inside the
 * shell, then sends each statement of a command between marker lines it prints itself, and turns
 * what comes back into results: documents for a cursor or a document, a value for an array, text
 * for anything else, and what a statement printed.
 */
public class ShellSession {

    /** Starts each line the session's own shell functions print. */
    static final String MARK = "\u0001T3 ";

    /** Most documents taken from a cursor a statement gives. */
    static final int MAX_DOCUMENTS = 50;

    /** Commands of the shell that are written alone, without arguments or brackets. */
    private static final java.util.Set<String> SHELL_WORDS = java.util.Set.of("exit", "quit", "it", "help");

    /** Defined in the shell at the start, one line each. */
    private static final String[] HELPERS = {
        "prompt = ''",
        "function __t3emit(id, kind, value) { print('" + "\\u0001T3 ' + id + ' ' + kind + ' ' + EJSON.stringify({ v: value }, { relaxed: false })); }",
        "function __t3value(id, v) { try {"
            + " if (v !== null && typeof v === 'object' && typeof v.hasNext === 'function' && typeof v.next === 'function') {"
            + " var docs = []; while (docs.length < " + MAX_DOCUMENTS + " && v.hasNext()) { docs.push(v.next()); } __t3emit(id, 'docs', docs); }"
            + " else if (Array.isArray(v)) { __t3emit(id, 'array', v); }"
            + " else if (v !== null && typeof v === 'object' && !(v instanceof Date) && v._bsontype === undefined) { __t3emit(id, 'doc', v); }"
            + " else if (v !== undefined) { __t3emit(id, 'text', String(v)); }"
            + " } catch (e) { __t3emit(id, 'text', String(v)); } }",
        "function __t3error(id, e) { __t3emit(id, 'error', String(e && e.message ? (e.name || 'Error') + ': ' + e.message : e)); }",
        "function __t3end(id) { __t3emit(id, 'end', db ? db.getName() : null); }",
    };

    private final DatabaseConnection connection;
    private final ConnectionInfo config;
    private final Consumer<ExecutionStatus> onConnect;
    private final Runnable onExit;
    /** The database the shell connects to first; the panel may clear the current one before. */
    private final String initialDatabase;
    private volatile String database;
    private volatile boolean disconnected = true;
    private String serverType = "";
    private String version = "";
    private Process process;
    private Writer input;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Object running = new Object();
    private int sequence;

    public ShellSession(DatabaseConnection connection, String database, Consumer<ExecutionStatus> onConnect, Runnable onExit,
            String shellPath, ConnectionSupplier connectionSupplier) {
        this.connection = connection;
        this.config = connectionSupplier != null ? connectionSupplier.get() : connection.getInfo();
        this.initialDatabase = database == null ? "test" : database;
        this.database = initialDatabase;
        this.onConnect = onConnect;
        this.onExit = onExit;
        new NamedDaemonThread(() -> start(shellPath), "ShellSession::start").start();
    }

    private void start(String shellPath) {
        try {
            MongoShell shell = MongoShell.fromPath(shellPath);
            List<String> command = new ArrayList<>();
            command.add(shell.path);
            for (Object token : shell.toArgs(shell.buildOptions(config))) {
                command.add(String.valueOf(token));
            }
            synchronized (this) {
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            }
            Process started = process;
            new NamedDaemonThread(() -> read(started), "ShellSession::read").start();
            for (String helper : HELPERS) {
                send(helper);
            }
            String id = nextId();
            send("try { db = connect(" + IdentifierUtils.quoteString(connectionUri()) + ");"
                    + " __t3emit('" + id + "', 'connected', { version: db.version(), hello: db.runCommand({ isMaster: 1 }) }); }"
                    + " catch (e) { __t3error('" + id + "', e); __t3emit('" + id + "', 'end', null); }");
            Reply reply = await(id);
            if (reply.error != null) {
                onConnect.accept(new ExecutionStatus(reply.output + reply.error, StringUtils2.countLines(reply.error), status(false), true));
                return;
            }
            DBObject info = (DBObject) BasicDBObject.parse(reply.json).get("v");
            version = String.valueOf(info.get("version"));
            DBObject hello = (DBObject) info.get("hello");
            serverType = hello.get("setName") != null ? "replica set " + hello.get("setName")
                    : "isdbgrid".equals(hello.get("msg")) ? "mongos" : "mongod";
            disconnected = false;
            database = initialDatabase;
            String text = "Connected to " + config.getHostDescription() + ", database " + initialDatabase + ".";
            onConnect.accept(new ExecutionStatus(text, 1, status(true), false));
        } catch (Exception e) {
            Logger.warn(e, "The shell did not start");
            onConnect.accept(new ExecutionStatus("The shell could not be started:\n\n" + e.getMessage(), 3, status(false), true));
        }
    }

    /** Passes the process's output lines on, and reports the end of the process. */
    private void read(Process started) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            Logger.debug(e, "Shell output ended");
        }
        disconnected = true;
        lines.add(MARK + "- exit");
        onExit.run();
    }

    private String connectionUri() throws IOException {
        StringBuilder uri = new StringBuilder("mongodb://");
        if (!StringUtils2.nullToEmpty(config.getUserName()).isEmpty()) {
            uri.append(URLEncoder.encode(config.getUserName(), "UTF-8"));
            char[] password = config.getPassword();
            if (password != null && password.length > 0) {
                uri.append(':').append(URLEncoder.encode(new String(password), "UTF-8"));
            }
            uri.append('@');
        }
        uri.append(config.getServers().stream().map(ConnectOptions::toHostPort).collect(Collectors.joining(",")));
        uri.append('/').append(URLEncoder.encode(initialDatabase, "UTF-8"));
        List<String> options = new ArrayList<>();
        if (!StringUtils2.nullToEmpty(config.getAuthSource()).isEmpty()) {
            options.add("authSource=" + URLEncoder.encode(config.getAuthSource(), "UTF-8"));
        }
        if (config.isUseSsl()) {
            options.add("tls=true");
            if (config.isSslInvalidHostNameAllowed()) {
                options.add("tlsAllowInvalidHostnames=true");
            }
        }
        if (config.getServers().size() == 1) {
            options.add("directConnection=true");
        }
        return uri.append(options.isEmpty() ? "" : "?" + String.join("&", options)).toString();
    }

    /**
     * Runs the command's statements one after the other and hands each result to the command's
     * callback as it comes; a raw command goes to the shell whole, and gives its output as text.
     */
    public void execute(ShellCommand command) throws IOException {
        synchronized (running) {
            List<String> statements = new ArrayList<>();
            List<Boolean> expressions = new ArrayList<>();
            if (command.isRaw()) {
                statements.add(command.getSource());
                expressions.add(false);
            } else {
                String source = command.getSource();
                for (JsParser.StatementContext statement : new ShellParser(source).parse().getStatements()) {
                    if (statement.emptyStatement() != null || statement.getStop() == null
                            || statement.getStop().getStopIndex() < statement.getStart().getStartIndex()) {
                        continue;
                    }
                    int stop = statement.getStop().getType() == org.antlr.v4.runtime.Token.EOF
                            ? source.length() : statement.getStop().getStopIndex() + 1;
                    String text = source.substring(statement.getStart().getStartIndex(), stop).trim();
                    statements.add(text);
                    // A bare shell word such as exit is a command of the shell, not a value.
                    expressions.add(statement.expressionStatement() != null && !SHELL_WORDS.contains(text.replaceAll(";$", "")));
                }
            }
            // A statement during which the shell ended is the last one: there is no shell left for
            // the others.
            for (int i = 0; i < statements.size(); i++) {
                ShellResult result = run(statements.get(i), command, statements.size(), i, command.isRaw(), expressions.get(i));
                command.deliver(result);
                if (result.getRequest().isLast()) {
                    break;
                }
            }
        }
    }

    private ShellResult run(String source, ShellCommand command, int count, int index, boolean raw, boolean expression) throws IOException {
        Instant start = Instant.now();
        String id = nextId();
        if (expression) {
            String text = source.endsWith(";") ? source.substring(0, source.length() - 1) : source;
            send("try { __t3value('" + id + "', (" + text + "\n)); } catch (e) { __t3error('" + id + "', e); }");
        } else {
            send(source);
        }
        send("__t3end('" + id + "')");
        Reply reply = await(id);
        ShellRequest request = new ShellRequest(source, command, count, index == count - 1 || disconnected);
        Duration duration = Duration.between(start, Instant.now());
        if (reply.database != null) {
            database = reply.database;
        }
        ExecutionStatus status = new ExecutionStatus(reply.output, StringUtils2.countLines(reply.output), status(!disconnected), reply.error != null);
        if (raw || reply.error != null || reply.kind == null || reply.kind.equals("text")) {
            String text = reply.output + (reply.error != null ? reply.error : reply.kind != null ? valueText(reply) : "");
            if (raw || reply.error != null || reply.kind != null) {
                return new TextResult(new ExecutionStatus(text, StringUtils2.countLines(text), status.getConnectionInfo(), reply.error != null), request, duration);
            }
            return new ScriptResult(request, text, status, duration);
        }
        Object value = BasicDBObject.parse(reply.json).get("v");
        switch (reply.kind) {
            case "docs": {
                List<Document2> documents = new ArrayList<>();
                for (Object document : (List<?>) value) {
                    documents.add(BsonConverter.toTree((BSONObject) document, ""));
                }
                return new DocumentsResult(request, documents, status, duration);
            }
            case "doc":
                return new DocumentsResult(request, List.of(BsonConverter.toTree((BSONObject) value, "")), status, duration);
            default: {
                ArrayField array = (ArrayField) BsonConverter.toTree(new BasicDBObject("value", value), "").getField("value");
                return new ValueResult(request, array, status, duration);
            }
        }
    }

    private static String valueText(Reply reply) {
        return String.valueOf(BasicDBObject.parse(reply.json).get("v"));
    }

    /** What the shell gave for one marked request. */
    private static final class Reply {
        final StringBuilder collected = new StringBuilder();
        String output = "";
        String kind;
        String json;
        String error;
        String database;
    }

    /** Reads the output up to the end marker of the id (or the end of the process). */
    private Reply await(String id) {
        Reply reply = new Reply();
        try {
            while (true) {
                String line = lines.take();
                int mark = line.indexOf(MARK);
                if (mark < 0) {
                    reply.collected.append(stripPrompt(line)).append('\n');
                    continue;
                }
                String before = stripPrompt(line.substring(0, mark));
                if (!before.isEmpty()) {
                    reply.collected.append(before).append('\n');
                }
                String[] parts = line.substring(mark + MARK.length()).split(" ", 3);
                if (parts[0].equals("-")) {
                    reply.error = "The shell process has ended.";
                    break;
                }
                if (!parts[0].equals(id)) {
                    continue;
                }
                String json = parts.length > 2 ? parts[2] : "{\"v\": null}";
                if (parts[1].equals("error")) {
                    reply.error = String.valueOf(BasicDBObject.parse(json).get("v"));
                } else if (parts[1].equals("end") || parts[1].equals("connected")) {
                    if (parts[1].equals("end")) {
                        Object name = BasicDBObject.parse(json).get("v");
                        reply.database = name == null ? null : name.toString();
                    } else {
                        reply.json = json;
                    }
                    break;
                } else {
                    reply.kind = parts[1];
                    reply.json = json;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reply.error = "Interrupted";
        }
        reply.output = reply.collected.toString().replaceAll("\\n+$", "\n").replaceAll("^\\n+", "");
        if (reply.output.equals("\n")) {
            reply.output = "";
        }
        return reply;
    }

    /** Drops the continuation prompts the shell writes before its output. */
    private static String stripPrompt(String line) {
        String text = line;
        while (text.startsWith("... ") || text.startsWith("> ")) {
            text = text.substring(text.indexOf(' ') + 1);
        }
        return text;
    }

    private synchronized void send(String line) throws IOException {
        input.write(line + "\n");
        input.flush();
    }

    private synchronized String nextId() {
        return Integer.toString(++sequence);
    }

    private ConnectionInfo2 status(boolean ok) {
        return new ConnectionInfo2(ok, config.getHostDescription(), database, config.getUserName(), serverType, version);
    }

    public ShellSettings getSettings() {
        return new ShellSettings(connection, () -> database);
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    /** Ends the shell process; the exit is reported as for any end of the process. */
    public synchronized void destroy() {
        if (process != null) {
            process.destroyForcibly();
        }
    }
}
