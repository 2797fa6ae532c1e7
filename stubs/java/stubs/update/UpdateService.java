// Stand-in for the publisher's update service (its check.php), for development and tests: a small
// HTTP server on 127.0.0.1 that knows one current version. Asked with softwareVersion=V, it answers
// "1,<message>" when its version is newer than V, else "0,". The program shows the text after the
// first comma. Started by stubs/updates, or in-process by tests through start(...).
package stubs.update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves /check.php on the loopback address with HttpServer: start(...) binds the server and
 * routes each request to answer, which records the raw query, compares softwareVersion with the
 * one version given at start, and replies with the URL-encoded text. getLastQuery() lets tests see
 * what the program last sent.
 */
public class UpdateService implements AutoCloseable {

    private final HttpServer server;
    private final String version;
    private volatile String lastQuery;

    private UpdateService(HttpServer server, String version) {
        this.server = server;
        this.version = version;
    }

    /** Starts the service on the port (0 picks a free one) with the version it offers. */
    public static UpdateService start(int port, String version) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        UpdateService service = new UpdateService(server, version);
        server.createContext("/check.php", service::answer);
        server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the program (its 3t.updateService property). */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The query of the last check, or null before the first. */
    public String getLastQuery() {
        return lastQuery;
    }

    private void answer(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(lastQuery);
        String asked = params.getOrDefault("softwareVersion", "");
        String reply;
        if (compare(version, asked) > 0) {
            reply = "1,Version " + version + " is available (you have " + asked + ").";
        } else {
            reply = "0,";
        }
        byte[] body = (URLEncoder.encode(reply, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Compares dotted versions part by part as numbers; missing or non-numeric parts count as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Usage: UpdateService [--port N] --version V */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        String version = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--version")) {
                version = args[i + 1];
            }
        }
        if (version == null) {
            System.err.println("Usage: stubs/updates [--port N] --version V");
            System.exit(2);
        }
        UpdateService service = start(port, version);
        System.out.println("Update service offering " + version + " at " + service.getAddress()
                + " (start the program with -D3t.updateService=" + service.getAddress() + ")");
    }
}
