/*
 * Runs a loopback HTTP server for tests and points the mirror property at it, so the code under
 * test fetches from here. The catch-all route serves whatever the files map holds. Handlers added
 * through route take their own path prefix, and every request is logged to requests before it is
 * handled. send writes replies that also answer HEAD, and zip builds archive bodies to serve.
 */
package rupture.launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A test's own HTTP server on 127.0.0.1; the code reaches it through the mirror setting. */
final class LocalServer implements AutoCloseable {
    /** A stand-in game client: records its folder and arguments beside itself. */
    static final String CLIENT_SCRIPT = "#!/bin/sh\necho \"$PWD $*\" > \"$(dirname \"$0\")/started.txt\"\n";

    /**
     * Maps a path to its body. Server threads read it while tests write it, and a path with no
     * entry gets an empty 404.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, so tests never clash; url() reads back the port
        // it chose.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        http.start();
        // Each new server overwrites this JVM-wide property, so the last one created is the one
        // the code reaches.
        System.setProperty("rupture.mirror", url());
    }

    String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void route(String path, HttpHandler handler) {
        http.createContext(path, ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // Closing the exchange ends the response even when the handler throws.
            try (ex) {
                handler.handle(ex);
            }
        });
    }

    void put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            // Here a length of 0 would mean a chunked body of unknown size, so an empty body is
            // sent as -1, meaning no body at all.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }

    /** A zip of name, text pairs. */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries come as name and text pairs; an odd count runs off the end of the array and
            // throws.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Override public void close() {
        http.stop(0);
    }
}
