package rupture.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Network helpers: server reachability, downloads, player counts, manifests and news. */
public final class NetOps {

    public static final class Status {
        public final boolean online;
        public final int latencyMs;

        Status(boolean online, int latencyMs) {
            this.online = online;
            this.latencyMs = latencyMs;
        }
    }

    /**
     * {@code url} moved onto the {@code mirror} setting's base, path and query
     * kept, so a whole run can be pointed at one local host; unchanged when unset.
     */
    static String mirrored(String url) {
        String base = RuptureLauncher.prop("mirror");
        if (base == null || base.isEmpty()) return url;
        URI u = URI.create(url);
        String tail = u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
        return base.replaceAll("/+$", "") + tail;
    }

    /** The one place HTTP connections are opened, so the mirror covers them all. */
    static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(mirrored(url)).openConnection();
    }

    /** The mirror's host stands in for every game server when the setting is on. */
    private static String mirrorHost(String host) {
        String base = RuptureLauncher.prop("mirror");
        return base == null || base.isEmpty() ? host : URI.create(base).getHost();
    }

    /** TCP-reachability probe with a short timeout. */
    public static Status ping(String host, int port) {
        long t0 = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(mirrorHost(host), port), 2500);
            int ms = (int) ((System.nanoTime() - t0) / 1_000_000L);
            return new Status(true, Math.max(1, ms));
        } catch (IOException e) {
            return new Status(false, -1);
        }
    }

    /**
     * UDP probe: sends an 8-byte zero datagram on a connected socket and times
     * the reply. A timeout still counts as online with unknown latency (-1); an
     * IOException (e.g. the port reported unreachable) means offline.
     */
    public static Status udpPing(String host, int port) {
        long t0 = System.nanoTime();
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(new InetSocketAddress(mirrorHost(host), port)); // lets ICMP-unreachable surface as IOException
            s.setSoTimeout(900);
            byte[] ping = new byte[8];
            s.send(new DatagramPacket(ping, ping.length));
            try {
                s.receive(new DatagramPacket(new byte[512], 512));
            } catch (SocketTimeoutException timedOut) {
                return new Status(true, -1);              // no reply in time: latency unknown
            }
            int ms = (int) ((System.nanoTime() - t0) / 1_000_000L);
            return new Status(true, Math.max(1, ms));
        } catch (IOException e) {
            return new Status(false, -1);
        }
    }

    /** HTTP HEAD: returns Content-Length, or -1 if unknown/failure. */
    public static long remoteLength(String url) {
        try {
            HttpURLConnection c = open(url);
            c.setRequestMethod("HEAD");
            c.setConnectTimeout(4000);
            c.setReadTimeout(4000);
            c.setRequestProperty("User-Agent", "RuptureLauncher/1.0");
            long len = c.getContentLengthLong();
            int code = c.getResponseCode();
            c.disconnect();
            return code == 200 ? len : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Download {@code url} to {@code dest}, reporting cumulative bytes read to
     * {@code progress}. Writes to {@code dest.part} then renames into place so a
     * partially-downloaded file is never left as the real name.
     */
    public static void download(String url, Path dest, LongConsumer progress) throws IOException {
        Files.createDirectories(dest.getParent());
        Path part = dest.resolveSibling(dest.getFileName() + ".part");
        HttpURLConnection c = open(url);
        c.setConnectTimeout(6000);
        c.setReadTimeout(30000);
        c.setRequestProperty("User-Agent", "RuptureLauncher/1.0");
        if (c.getResponseCode() != 200) {
            IOException refused = new IOException("HTTP " + c.getResponseCode() + " for " + url);
            c.disconnect();
            throw refused;
        }
        try (InputStream in = c.getInputStream();
                OutputStream out = Files.newOutputStream(part)) {
            byte[] buf = new byte[65536];
            long total = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
                progress.accept(total);
            }
        } finally {
            c.disconnect();
        }
        Files.move(part, dest, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Player count read from the {@code "players"} number in the response at
     * {@code url}, parsed without a JSON library. Returns -1 if the endpoint is
     * unreachable or carries no count.
     */
    public static int fetchPlayers(String url) {
        try {
            HttpURLConnection c = open(url);
            c.setConnectTimeout(4000);
            c.setReadTimeout(4000);
            c.setRequestProperty("User-Agent", "RuptureLauncher/1.0");
            if (c.getResponseCode() != 200) { c.disconnect(); return -1; }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                String ln;
                while ((ln = r.readLine()) != null) sb.append(ln);
            }
            c.disconnect();
            Matcher m = Pattern.compile("\"players\"\\s*:\\s*(\\d+)").matcher(sb);
            return m.find() ? Integer.parseInt(m.group(1)) : -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /** One entry of a file manifest: a file's install-relative path, its
     *  download URL, and its expected size in bytes. */
    public static final class FileEntry {
        public final String relPath;   // e.g. "Data/enUS/patch-enUS-4.MPQ"
        public final String url;
        public final long size;

        FileEntry(String relPath, String url, long size) {
            this.relPath = relPath;
            this.url = url;
            this.size = size;
        }
    }

    /**
     * Fetch the file manifest at {@code url}. Lines are
     * {@code relPath|url|size}; blank/'#' lines and malformed lines are ignored.
     * Returns an empty list on any error or when the host serves no manifest.
     */
    public static List<FileEntry> fetchFileList(String url) {
        List<FileEntry> out = new ArrayList<>();
        try {
            HttpURLConnection c = open(url);
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestProperty("User-Agent", "RuptureLauncher/1.0");
            if (c.getResponseCode() != 200) { c.disconnect(); return out; }
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                String ln;
                while ((ln = r.readLine()) != null) {
                    ln = ln.trim();
                    if (ln.isEmpty() || ln.startsWith("#")) continue;
                    String[] f = ln.split("\\|", 3);
                    if (f.length != 3) continue;
                    try {
                        out.add(new FileEntry(f[0].trim(), f[1].trim(),
                                Long.parseLong(f[2].trim())));
                    } catch (NumberFormatException bad) {
                        // skip malformed line
                    }
                }
            }
            c.disconnect();
        } catch (IOException e) {
            // no manifest available
        }
        return out;
    }

    /** One news bulletin: which game it concerns, when, and the text. */
    public static final class NewsItem {
        public final String game;
        public final String date;
        public final String text;

        NewsItem(String game, String date, String text) {
            this.game = game;
            this.date = date;
            this.text = text;
        }
    }

    /**
     * Fetch {@code url} and parse bulletins, one per line as
     * {@code game|date|text}. Blank and {@code #}-comment lines are ignored.
     * Returns an empty list on any error or when the host serves no feed.
     */
    public static List<NewsItem> fetchNews(String url) {
        List<NewsItem> out = new ArrayList<>();
        try {
            HttpURLConnection c = open(url);
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestProperty("User-Agent", "RuptureLauncher/1.0");
            if (c.getResponseCode() != 200) { c.disconnect(); return out; }
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                String ln;
                while ((ln = r.readLine()) != null) {
                    ln = ln.trim();
                    if (ln.isEmpty() || ln.startsWith("#")) continue;
                    String[] f = ln.split("\\|", 3);
                    if (f.length == 3)
                        out.add(new NewsItem(f[0].trim(), f[1].trim(), f[2].trim()));
                }
            }
            c.disconnect();
        } catch (IOException e) {
            // no feed available
        }
        return out;
    }

    private NetOps() {}
}
