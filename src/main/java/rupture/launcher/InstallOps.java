package rupture.launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs, patches and starts the games that live in their own folder:
 * MANIFEST (patched file by file), ZIP (one release zip) and SCRIPT (a
 * downloaded connector).
 */
public final class InstallOps {

    /** The game's install folder, beside the JAR clients. */
    public static Path root(GameDef g) {
        return LaunchOps.dataDir().resolve("games").resolve(g.installDir);
    }

    public static boolean isInstalled(GameDef g) {
        return Files.exists(root(g).resolve(g.exeRel));
    }

    /** Whether the server's zip differs in size from the one this install came from. */
    public static boolean zipUpdateAvailable(GameDef g, long remoteLen) {
        String have = LaunchOps.get(g.id + ".zipsize");
        return isInstalled(g) && remoteLen > 0 && !have.isEmpty() && Long.parseLong(have) != remoteLen;
    }

    /** Download the release zip and unpack it over the install folder. */
    public static void installZip(GameDef g, Consumer<String> status, Consumer<Float> progress) throws IOException {
        Path root = root(g).normalize();
        Path zip = root.resolveSibling(g.installDir + ".zip");
        long total = NetOps.remoteLength(g.zipUrl);
        status.accept("Downloading " + g.title + "… 0%");
        progress.accept(0f);
        NetOps.download(g.zipUrl, zip, got -> {
            float p = total > 0 ? Math.min(1f, (float) got / total) : 0f;
            progress.accept(p);
            status.accept("Downloading " + g.title + "… " + (int) (p * 100) + "%");
        });
        status.accept("Unpacking…");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) continue;   // never write outside the install folder
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        LaunchOps.set(g.id + ".zipsize", String.valueOf(Files.size(zip)));
        Files.delete(zip);
    }

    /**
     * Bring the install in line with the patch manifest; the first run
     * installs everything. Returns how many files were downloaded.
     */
    public static int patch(GameDef g, Consumer<String> status, Consumer<Float> progress) throws IOException {
        Path root = root(g).normalize();
        status.accept("Checking for updates…");
        List<NetOps.FileEntry> files = NetOps.fetchFileList(g.patchBase + "/manifest.txt");
        if (files.isEmpty()) throw new IOException("the patch server is not reachable");
        int updated = 0;
        for (NetOps.FileEntry f : files) {
            Path target = root.resolve(f.relPath).normalize();
            if (!target.startsWith(root)
                    || (Files.exists(target) ? Files.size(target) : -1L) == f.size) continue;
            String name = target.getFileName().toString();
            status.accept("Updating " + name + "… 0%");
            NetOps.download(f.url, target, got -> {
                float p = f.size > 0 ? Math.min(1f, (float) got / f.size) : 0f;
                progress.accept(p);
                status.accept("Updating " + name + "… " + (int) (p * 100) + "%");
            });
            updated++;
        }
        return updated;
    }

    /** Start the installed game with its arguments, from its install folder. */
    public static Process launch(GameDef g) throws IOException {
        Path exe = root(g).resolve(g.exeRel);
        if (!Files.isRegularFile(exe)) throw new IOException(g.exeRel + " not found in " + root(g));
        return start(exe, g.exeArgs, root(g));
    }

    /** Download the game's connector into its folder and run it there. */
    public static Process runScript(GameDef g, Consumer<String> status) throws IOException {
        String name = g.scriptUrl.substring(g.scriptUrl.lastIndexOf('/') + 1);
        Path file = root(g).resolve(name);
        status.accept("Downloading " + name + "…");
        NetOps.download(g.scriptUrl, file, got -> { });
        status.accept("Starting " + name + "…");
        return start(file, null, root(g));
    }

    private static Process start(Path exe, String[] args, Path dir) throws IOException {
        // unzipped and downloaded files carry no execute bit off Windows
        exe.toFile().setExecutable(true);
        List<String> cmd = new ArrayList<>();
        cmd.add(exe.toString());
        if (args != null) Collections.addAll(cmd, args);
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(dir.toFile());
        return pb.start();
    }

    private InstallOps() {}
}
