/*
 * STAND-IN, not a real server: it plays, on 127.0.0.1 only, every server Rupture Launcher talks to,
 * so the launcher can be tried and tested on one machine. It is the file host (stubs/content, where a
 * folder named *.zip is served as that zip), the client jars (EchoClient.java, compiled at start),
 * the news feed, the patch and realm-file manifests (measured from the files at request time), the
 * realm status service, the portal site (accounts in memory; hiscores, store and vote sites from
 * stubs/data) and the game servers' status ports (TCP, or a UDP echo where the game probes UDP).
 *
 *   java -cp target/rupture-launcher-1.5.0.jar stubs/StubServer.java [http port, default 8082]
 *
 * Run it from the project root; point the launcher at it with -Drupture.mirror=http://127.0.0.1:8082.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import rupture.launcher.GameDef;

public class StubServer {
    static final Path STUBS = Path.of("stubs");
    static final Path CONTENT = STUBS.resolve("content");
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final long VOTE_COOLDOWN_MS = 12 * 3600_000L;
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    static final class Account {
        final String name, email, created;
        volatile String pass;
        Account(String name, String email, String pass, String created) {
            this.name = name; this.email = email; this.pass = pass; this.created = created;
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();   // by lower-case name
    static final Map<String, Account> sessions = new ConcurrentHashMap<>();   // by session cookie
    static final Map<String, Long> lastVote = new ConcurrentHashMap<>();      // "name#siteId" -> millis
    static volatile Account lastSignedIn;   // the browser has no session of its own here
    static final AtomicInteger realmConnections = new AtomicInteger();
    static byte[] clientJar;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        clientJar = buildClientJar();
        Set<Integer> taken = new HashSet<>();
        for (GameDef g : GameDef.ALL) {
            if (!taken.add(g.statusPort)) continue;   // D2 and SC share one Battle.net port
            if (g.statusUdp) udpEcho(g.statusPort);
            else tcpListen(g.statusPort, g == GameDef.WOW);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        http.createContext("/", ex -> {
            try (ex) {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("stand-in servers up: http://127.0.0.1:" + port + " and the status ports " + taken);
    }

    // ---- game server status ports ----------------------------------------------------------

    /** Accepts and holds connections until the peer closes; the realm port counts them. */
    static void tcpListen(int port, boolean countPlayers) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, LOOPBACK);
        background(() -> {
            while (true) {
                Socket s = server.accept();
                background(() -> {
                    if (countPlayers) realmConnections.incrementAndGet();
                    try (s; InputStream in = s.getInputStream()) {
                        while (in.read() >= 0) { }
                    } finally {
                        if (countPlayers) realmConnections.decrementAndGet();
                    }
                });
            }
        });
    }

    static void udpEcho(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(LOOPBACK, port));
        background(() -> {
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                socket.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            }
        });
    }

    interface Job { void run() throws IOException; }

    static void background(Job job) {
        Thread t = new Thread(() -> {
            try { job.run(); } catch (IOException ignored) { }
        });
        t.setDaemon(true);
        t.start();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Account me = sessions.get(cookie(ex, "SESSID"));
        switch (path) {
            case "/launcher/wow-files.txt" -> text(ex, manifest(CONTENT.resolve("launcher/wow"), base + "/launcher/wow/"));
            case "/velmora/patch/manifest.txt" -> text(ex, manifest(CONTENT.resolve("velmora/patch/files"), base + "/velmora/patch/files/"));
            case "/api/status" -> json(ex, 200, Map.of("players", realmConnections.get()));
            case "/api/stats/global" -> json(ex, 200, stats());
            case "/api/store/list" -> json(ex, 200, data("store.json"));
            case "/vote/buttons" -> json(ex, 200, me == null ? Map.of("error", "Sign in to vote.") : voteButtons(me));
            case "/api/user/overview" -> {
                if (me == null) json(ex, 401, Map.of("error", "You are not signed in."));
                else json(ex, 200, Map.of("Name", me.name, "Email", me.email, "rank", "player", "created_at", me.created));
            }
            case "/api/user/login" -> login(ex, form.getOrDefault("user", ""), form.getOrDefault("pass", ""));
            case "/api/user/register" -> register(ex, form);
            case "/api/user/changepassword" -> changePassword(ex, me, form);
            case "/api/user/logout" -> {
                sessions.remove(cookie(ex, "SESSID"));
                ex.getResponseHeaders().add("Set-Cookie", "SESSID=; Path=/; Max-Age=0");
                json(ex, 200, Map.of("success", true));
            }
            default -> {
                if (path.startsWith("/api/hiscores/")) hiscores(ex, path.substring("/api/hiscores/".length()));
                else if (path.startsWith("/vote/redirect/")) voteRedirect(ex, me, path.substring("/vote/redirect/".length()));
                else if (path.startsWith("/store/buy/")) buyPage(ex, path.substring("/store/buy/".length()));
                else if (path.startsWith("/download/") && path.endsWith(".jar")) send(ex, 200, "application/java-archive", clientJar);
                else staticFile(ex, path);
            }
        }
    }

    static void staticFile(HttpExchange ex, String path) throws IOException {
        Path file = CONTENT.resolve(path.substring(1)).normalize();
        if (!file.startsWith(CONTENT)) send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
        else if (Files.isDirectory(file) && file.toString().endsWith(".zip")) send(ex, 200, "application/zip", zip(file));
        else if (Files.isRegularFile(file)) send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
        else send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** relPath|url|size for every file under dir, sizes as they are now. */
    static String manifest(Path dir, String urlBase) throws IOException {
        StringBuilder sb = new StringBuilder("# relPath|url|size\n");
        for (Path f : files(dir)) {
            String rel = dir.relativize(f).toString().replace('\\', '/');
            sb.append(rel).append('|').append(urlBase).append(rel).append('|').append(Files.size(f)).append('\n');
        }
        return sb.toString();
    }

    static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).sorted().toList();
        }
    }

    static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files(dir)) {
                ZipEntry e = new ZipEntry(dir.relativize(f).toString().replace('\\', '/'));
                e.setTime(Files.getLastModifiedTime(f).toMillis());
                zip.putNextEntry(e);
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The stand-in game client: EchoClient.java compiled into a runnable jar. */
    static byte[] buildClientJar() throws IOException {
        Path out = Files.createTempDirectory("stub-client");
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", out.toString(), STUBS.resolve("EchoClient.java").toString());
        if (rc != 0) throw new IOException("EchoClient.java did not compile");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "EchoClient");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, mf)) {
            jar.putNextEntry(new JarEntry("EchoClient.class"));
            jar.write(Files.readAllBytes(out.resolve("EchoClient.class")));
            jar.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- portal ----------------------------------------------------------------------------

    static Object data(String name) throws IOException {
        return GSON.fromJson(Files.readString(STUBS.resolve("data").resolve(name)), Object.class);
    }

    /** One hiscore table, ranked by xp. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> table(String name) throws IOException {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) data("hiscores.json")).get(name);
        if (rows == null) return null;
        rows = new ArrayList<>(rows);
        rows.sort((a, b) -> Long.compare(((Number) b.get("xp")).longValue(), ((Number) a.get("xp")).longValue()));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("rank", i + 1);
        return rows;
    }

    static void hiscores(HttpExchange ex, String name) throws IOException {
        List<Map<String, Object>> rows = table(name);
        if (rows == null) json(ex, 404, Map.of("error", "There is no hiscore table called " + name + "."));
        else json(ex, 200, rows);
    }

    /** Site-wide figures, computed from the overall table. */
    static Map<String, Object> stats() throws IOException {
        long xp = 0, highest = 0, maxed = 0;
        List<Map<String, Object>> rows = table("overall");
        for (Map<String, Object> r : rows) {
            long lv = ((Number) r.get("lv")).longValue();
            xp += ((Number) r.get("xp")).longValue();
            highest = Math.max(highest, lv);
            if (lv >= 2277) maxed++;   // every skill at 99
        }
        return Map.of("totalPlayers", rows.size(), "totalXp", xp, "highestTotal", highest, "maxedAccounts", maxed);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> voteButtons(Account me) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<Object>) data("vote.json")) {
            Map<String, Object> site = new LinkedHashMap<>((Map<String, Object>) o);
            long since = System.currentTimeMillis() - lastVote.getOrDefault(me.name + "#" + site.get("id"), 0L);
            long left = Math.max(0, VOTE_COOLDOWN_MS - since);
            site.put("ready", left == 0);
            site.put("time_left", left / 3600_000L + "h " + left / 60_000L % 60 + "m");
            site.put("progress", left == 0 ? 100 : 100.0 * since / VOTE_COOLDOWN_MS);
            out.add(site);
        }
        return out;
    }

    static void voteRedirect(HttpExchange ex, Account me, String id) throws IOException {
        Account who = me != null ? me : lastSignedIn;
        if (who == null) {
            html(ex, 401, "Sign in first.");
            return;
        }
        lastVote.put(who.name + "#" + id, System.currentTimeMillis());
        html(ex, 200, "Vote on site " + id + " recorded for " + who.name + ". The next one opens in 12 hours.");
    }

    @SuppressWarnings("unchecked")
    static void buyPage(HttpExchange ex, String id) throws IOException {
        for (Object o : (List<Object>) ((Map<String, Object>) data("store.json")).get("items")) {
            Map<String, Object> item = (Map<String, Object>) o;
            if (String.valueOf(item.get("id")).equals(id)) {
                html(ex, 200, "Checkout: " + item.get("name") + " (stand-in: no payment is taken here).");
                return;
            }
        }
        html(ex, 404, "No such item.");
    }

    static Account find(String nameOrEmail) {
        for (Account a : accounts.values())
            if (a.name.equalsIgnoreCase(nameOrEmail) || a.email.equalsIgnoreCase(nameOrEmail)) return a;
        return null;
    }

    static void login(HttpExchange ex, String user, String pass) throws IOException {
        Account a = find(user);
        if (a == null || !a.pass.equals(pass)) {
            json(ex, 200, Map.of("error", "Wrong username or password."));
            return;
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, a);
        lastSignedIn = a;
        ex.getResponseHeaders().add("Set-Cookie", "SESSID=" + sid + "; Path=/; HttpOnly");
        json(ex, 200, Map.of("success", true));
    }

    static void register(HttpExchange ex, Map<String, String> f) throws IOException {
        String name = f.getOrDefault("strUsername", ""), email = f.getOrDefault("strEmail", "");
        String pass = f.getOrDefault("strPassword", "");
        String error = name.isEmpty() || email.isEmpty() || pass.isEmpty() ? "Fill in every field."
                : !pass.equals(f.get("strPassword2")) ? "The passwords do not match."
                : find(name) != null || find(email) != null ? "That username or email is taken."
                : null;
        if (error != null) {
            json(ex, 200, Map.of("error", error));
            return;
        }
        accounts.put(name.toLowerCase(), new Account(name, email, pass, LocalDate.now() + " 00:00:00"));
        json(ex, 200, Map.of("success", true));
    }

    static void changePassword(HttpExchange ex, Account me, Map<String, String> f) throws IOException {
        String next = f.getOrDefault("strNewPassword", "");
        String error = me == null ? "You are not signed in."
                : !me.pass.equals(f.get("strPassword")) ? "Your current password is wrong."
                : next.isEmpty() || !next.equals(f.get("strConfirmPassword")) ? "The new passwords do not match."
                : null;
        if (error != null) {
            json(ex, me == null ? 401 : 200, Map.of("error", error));
            return;
        }
        me.pass = next;
        json(ex, 200, Map.of("success", true));
    }

    // ---- plumbing --------------------------------------------------------------------------

    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        return "";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void html(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, "text/html; charset=utf-8", ("<!doctype html><title>Stand-in site</title><p>" + message)
                .getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
