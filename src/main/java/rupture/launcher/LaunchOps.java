package rupture.launcher;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Local operations the launcher performs for the selected {@link GameDef}:
 * per-game paths, Java runtime selection, client launches and the WoW
 * realmlist. Many methods here touch disk.
 */
public final class LaunchOps {

    /** The Rupture realm. */
    public static final String REALMLIST = "set realmlist 203.0.113.20";

    private static final Path DATA_DIR = resolveDataDir();
    private static final Path CONFIG = DATA_DIR.resolve("launcher.properties");
    private static final Properties props = new Properties();

    static {
        try {
            Files.createDirectories(DATA_DIR);
            if (Files.exists(CONFIG)) {
                try (InputStream in = Files.newInputStream(CONFIG)) {
                    props.load(in);
                }
            }
        } catch (IOException ignored) {
            // config is best-effort
        }
    }

    private static Path resolveDataDir() {
        String local = System.getenv("LOCALAPPDATA");
        Path base = (local == null || local.isEmpty())
                ? Paths.get(System.getProperty("user.home"))
                : Paths.get(local);
        return base.resolve("AreosLauncher");
    }

    public static Path dataDir() {
        return DATA_DIR;
    }

    public static String get(String key) {
        return props.getProperty(key, "");
    }

    public static void set(String key, String value) {
        props.setProperty(key, value);
        try (OutputStream out = Files.newOutputStream(CONFIG)) {
            props.store(out, "Rupture Launcher");
        } catch (IOException ignored) {
            // best-effort persistence
        }
    }

    // ---------------------------------------------------------------- paths

    /** Where this game's client JAR lives in the local games directory. */
    public static Path jarPath(GameDef g) {
        return DATA_DIR.resolve("games").resolve(g.id + ".jar");
    }

    /** Length of the installed JAR on disk, or -1 if absent/unreadable. */
    public static long installedLength(GameDef g) {
        try {
            Path p = jarPath(g);
            return Files.exists(p) ? Files.size(p) : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ java

    /** Prefer the running runtime's javaw.exe, then java.exe, then bin/java (Linux, Mac). */
    public static Path bundledJavaw() {
        Path home = Paths.get(System.getProperty("java.home"));
        Path exe = javawIn(home);
        return exe != null ? exe : home.resolve("bin").resolve("java");
    }

    /** The launcher's own runtime major (e.g. 25). */
    public static int runtimeMajor() {
        return majorOf(System.getProperty("java.version"));
    }

    /** Parse a "1.8.0_292" or "25"-style version string to its major number. */
    private static int majorOf(String v) {
        if (v == null) return 0;
        String s = v.trim();
        if (s.startsWith("1.")) s = s.substring(2);          // legacy 1.8 -> 8
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        try {
            return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Read JAVA_VERSION from a runtime image's "release" file. */
    private static int majorOfImage(Path home) {
        Path rel = home.resolve("release");
        if (!Files.isRegularFile(rel)) return 0;
        try {
            for (String line : Files.readAllLines(rel, StandardCharsets.ISO_8859_1)) {
                if (line.startsWith("JAVA_VERSION=")) {
                    return majorOf(line.substring(13).replace("\"", ""));
                }
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    /** The launcher binary inside a JDK/JRE home, or null if none exists. */
    private static Path javawIn(Path home) {
        for (String exe : new String[]{"javaw.exe", "java.exe", "java"}) {
            Path p = home.resolve("bin").resolve(exe);
            if (Files.isRegularFile(p)) return p;
        }
        return null;
    }

    /** The directory the launcher itself runs from, or null. */
    private static Path appDir() {
        try {
            Path codeSource = Paths.get(
                    LaunchOps.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(codeSource) ? codeSource : codeSource.getParent();
        } catch (Exception e) {
            return null;
        }
    }

    /** Finds a java(w) of at least {@code minMajor}, searching the {@code runtime17}
     *  launcher property, {@code runtime17} in the app dir, {@code app/runtime17}
     *  beside the running runtime, then JAVA_HOME. */
    private static Path newerJavawIn(int minMajor) {
        List<Path> roots = new ArrayList<>();
        String prop = RuptureLauncher.prop("runtime17");
        if (prop != null && !prop.isEmpty()) roots.add(Paths.get(prop));
        Path app = appDir();
        if (app != null) roots.add(app.resolve("runtime17"));
        // <parent of java.home>/app/runtime17
        Path jhome = Paths.get(System.getProperty("java.home"));
        if (jhome.getParent() != null)
            roots.add(jhome.getParent().resolve("app").resolve("runtime17"));
        String jh = System.getenv("JAVA_HOME");
        if (jh != null && !jh.isEmpty()) roots.add(Paths.get(jh));
        for (Path h : roots) {
            Path exe = javawIn(h);
            if (exe != null && majorOfImage(h) >= minMajor) return exe;
        }
        return null;
    }

    /** The java(w) a given game should run on: the launcher's own runtime if it's
     *  new enough, else another runtime of at least that major. Throws if none
     *  can run the game. */
    public static Path javawFor(GameDef g) throws IOException {
        if (runtimeMajor() >= g.javaMin) return bundledJavaw();
        Path newer = newerJavawIn(g.javaMin);
        if (newer != null) return newer;
        throw new IOException(g.title + " needs Java " + g.javaMin
                + " and no such runtime was found \u2014 reinstall the launcher");
    }

    // --------------------------------------------------------------- launch

    /** Launch the game's JAR, appending its console output to a per-game log.
     *  The JAR's runtime is chosen by {@link #javawFor}. */
    public static Process launchJar(GameDef g) throws IOException {
        Path jar = jarPath(g);
        List<String> cmd = new ArrayList<>();
        cmd.add(javawFor(g).toString());
        cmd.add("-Xmx2g");
        cmd.add("-jar");
        cmd.add(jar.toString());
        if (g.jarArgs != null) {
            Collections.addAll(cmd, g.jarArgs);
        } else {
            cmd.add("--jav_config=" + g.javConfigUrl);
        }

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(jar.getParent().toFile());
        pb.redirectErrorStream(true);
        pb.redirectOutput(
                ProcessBuilder.Redirect.appendTo(DATA_DIR.resolve(g.id + "-client.log").toFile()));
        return pb.start();
    }

    // ------------------------------------------------------------- osrs cache

    /** The client cache directory ({@code ~/.areos/jagexcache}). */
    public static Path osrsCacheDir() {
        return Paths.get(System.getProperty("user.home"), ".areos", "jagexcache");
    }

    /**
     * Deletes the whole client cache directory, deepest entries first.
     *
     * @return {deleted files, failed} counts.
     */
    public static int[] clearOsrsCache() {
        Path dir = osrsCacheDir();
        int[] r = {0, 0}; // [deleted, failed]
        if (!Files.exists(dir)) return r;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                boolean isDir = Files.isDirectory(p);
                try {
                    if (Files.deleteIfExists(p) && !isDir) r[0]++;
                } catch (IOException e) {
                    r[1]++;
                }
            });
        } catch (IOException e) {
            r[1]++;
        }
        return r;
    }

    // -------------------------------------------------------------------- wow

    /** Saved path to the WoW client folder, or "" if never set. */
    public static String wowPath() {
        return get("wow.path");
    }

    public static void setWowPath(String p) {
        set("wow.path", p);
    }

    /** Verify a WoW client folder contains Wow.exe; returns it or null. */
    public static Path findWowExe(String dir) {
        if (dir == null || dir.isEmpty()) return null;
        Path d = Paths.get(dir);
        if (!Files.isDirectory(d)) return null;
        for (String exe : new String[]{"Wow.exe", "wow.exe", "WoW.exe", "WOW.exe"}) {
            Path p = d.resolve(exe);
            if (Files.exists(p)) return p;
        }
        return null;
    }

    /**
     * Set the Rupture realmlist in every existing Data/&lt;locale&gt;/realmlist.wtf
     * and root realmlist.wtf. Backs up any existing file once to
     * {@code realmlist.wtf.areos-backup}. Returns how many files now hold the
     * realmlist.
     */
    public static int patchRealmlist(String wowDir) throws IOException {
        Path d = Paths.get(wowDir);
        List<Path> targets = new ArrayList<>();
        Path data = d.resolve("Data");
        if (Files.isDirectory(data)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(data)) {
                for (Path p : ds) {
                    Path rl = p.resolve("realmlist.wtf");
                    if (Files.isDirectory(p) && Files.exists(rl)) targets.add(rl);
                }
            }
        }
        Path rootRl = d.resolve("realmlist.wtf");
        if (Files.exists(rootRl)) targets.add(rootRl);
        if (targets.isEmpty()) {
            // No realmlist found: create one in the first directory under Data,
            // else at the install root.
            Path fresh = null;
            if (Files.isDirectory(data)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(data)) {
                    for (Path p : ds) {
                        if (Files.isDirectory(p)) { fresh = p.resolve("realmlist.wtf"); break; }
                    }
                }
            }
            targets.add(fresh != null ? fresh : rootRl);
        }

        int written = 0;
        for (Path rl : targets) {
            if (Files.exists(rl)) {
                String cur = new String(Files.readAllBytes(rl), StandardCharsets.US_ASCII).trim();
                if (cur.equalsIgnoreCase(REALMLIST)) {
                    written++;
                    continue;
                }
                Path backup = rl.resolveSibling("realmlist.wtf.areos-backup");
                if (!Files.exists(backup)) {
                    Files.copy(rl, backup,
                            StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
            Files.write(rl, (REALMLIST + "\r\n").getBytes(StandardCharsets.US_ASCII));
            written++;
        }
        return written;
    }

    /** Start Wow.exe from its own folder. */
    public static Process launchWow(String wowDir) throws IOException {
        Path exe = findWowExe(wowDir);
        if (exe == null) throw new IOException("Wow.exe not found in " + wowDir);
        ProcessBuilder pb = new ProcessBuilder(exe.toString());
        pb.directory(exe.getParent().toFile());
        return pb.start();
    }

    // -------------------------------------------------------------- shell open

    public static void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(URI.create(NetOps.mirrored(url)));
        } catch (Exception ignored) {
            // best-effort
        }
    }

    public static void openFolder(Path dir) {
        try {
            Files.createDirectories(dir);
            Desktop.getDesktop().open(dir.toFile());
        } catch (Exception ignored) {
            // best-effort
        }
    }

    private LaunchOps() {}
}
