/*
 * Drives InstallOps against one LocalServer for the whole class. Each test wipes the install
 * folders, puts the game's files on the server, then runs installZip, patch or runScript and
 * checks three things: what landed on disk, the status and progress callbacks, and the text the
 * started process left in started.txt. Tests that start a game wait for it to exit before reading
 * that file. Files put on the server stay there until a later test overwrites or removes them.
 */
package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MANIFEST, ZIP and SCRIPT games that live in their own folder, as onPlay drives InstallOps. */
class InstallOpsTest {
    static LocalServer server;

    @BeforeAll static void serve() throws IOException {
        server = new LocalServer();
    }

    @AfterAll static void stop() {
        server.close();
    }

    /**
     * Deletes everything under the install root's parent folder, so other games' folders are
     * cleared too. The reverse sort puts a child path before its parent (a/b/c.cfg before a/b), so
     * each folder is already empty when it is deleted. A failed File.delete only returns false, so
     * leftovers are not reported.
     */
    static void wipe(GameDef g) throws IOException {
        Path games = InstallOps.root(g).getParent();
        if (!Files.exists(games)) return;
        try (Stream<Path> walk = Files.walk(games)) {
            walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * Waits for the process to exit first, because started.txt may not be written yet. Trimming
     * drops a trailing newline before the comparison.
     */
    static String started(GameDef g, Process p) throws Exception {
        p.waitFor();
        return Files.readString(InstallOps.root(g).resolve("started.txt")).trim();
    }

    @Test void zipGameInstallsUnpacksAndStartsWithItsArguments() throws Exception {
        GameDef g = GameDef.CS;
        wipe(g);
        // Takes name and content pairs; "../escaped.txt" would resolve beside the install folder,
        // so the unpack must skip it.
        byte[] zip = LocalServer.zip("xash3d.exe", LocalServer.CLIENT_SCRIPT,
                "cstrike/server.cfg", "sv_lan 0", "../escaped.txt", "outside");
        server.files.put("/cs/RuptureCS.zip", zip);
        List<String> status = new ArrayList<>();
        List<Float> progress = new ArrayList<>();

        InstallOps.installZip(g, status::add, progress::add);

        Path root = InstallOps.root(g);
        assertTrue(InstallOps.isInstalled(g));
        assertEquals("sv_lan 0", Files.readString(root.resolve("cstrike/server.cfg")));
        assertFalse(Files.exists(root.resolveSibling("escaped.txt")));
        assertFalse(Files.exists(root.resolveSibling("AreosCS.zip")));
        // 100% appears only when the remote length was known and every byte arrived, because p is
        // min(1, got / total).
        assertTrue(status.contains("Downloading RUPTURE CS… 100%") && status.contains("Unpacking…"), status.toString());
        assertEquals(1f, progress.get(progress.size() - 1));
        // The process starts in the install folder, so the text is that folder followed by the
        // game's exeArgs.
        assertEquals(root + " -game cstrike +connect 203.0.113.20:27015", started(g, InstallOps.launch(g)));
        // the next PLAY updates only when the server's zip is no longer the one installed
        assertFalse(InstallOps.zipUpdateAvailable(g, zip.length));
        assertTrue(InstallOps.zipUpdateAvailable(g, zip.length + 1));
        // A length of -1 (unknown) never counts as an update, since remoteLen must be above zero.
        assertFalse(InstallOps.zipUpdateAvailable(g, -1));
    }

    @Test void zipGameThatIsNotInstalledCannotStart() throws IOException {
        wipe(GameDef.GUNZ);
        assertFalse(InstallOps.isInstalled(GameDef.GUNZ));
        // launch checks for the exe before starting anything, so a wiped game throws IOException.
        assertThrows(IOException.class, () -> InstallOps.launch(GameDef.GUNZ));
    }

    @Test void manifestGameDownloadsOnlyTheFilesThatDiffer() throws Exception {
        GameDef g = GameDef.VELMORA;
        wipe(g);
        server.put("/velmora/patch/files/Velmora.exe", LocalServer.CLIENT_SCRIPT);
        server.put("/velmora/patch/files/data/world.pak", "v1");
        String files = "https://games.example/velmora/patch/files/";
        // Manifest lines are relPath|url|size. The string ends before the last size, so the test
        // can append "2" now and "4" later.
        String manifest = "# relPath|url|size\nVelmora.exe|" + files + "Velmora.exe|" + LocalServer.CLIENT_SCRIPT.length()
                + "\n../outside.pak|" + files + "data/world.pak|2\ndata/world.pak|" + files + "data/world.pak|";
        server.put("/velmora/patch/manifest.txt", manifest + "2\n");

        // Two of the three entries download. "../outside.pak" normalizes outside the root and is
        // skipped before its size is looked at.
        assertEquals(2, InstallOps.patch(g, s -> { }, p -> { }));
        assertTrue(InstallOps.isInstalled(g));
        assertFalse(Files.exists(InstallOps.root(g).resolveSibling("outside.pak")));
        // Nothing downloads on the second run: a file is fetched only when its size on disk (-1
        // when it is missing) differs from the listed size.
        assertEquals(0, InstallOps.patch(g, s -> { }, p -> { }));

        // Changes are found by size alone, so the new content has a different length: "v2.0" is 4
        // bytes against 2 bytes for "v1".
        server.put("/velmora/patch/files/data/world.pak", "v2.0");
        server.put("/velmora/patch/manifest.txt", manifest + "4\n");
        assertEquals(1, InstallOps.patch(g, s -> { }, p -> { }));
        assertEquals("v2.0", Files.readString(InstallOps.root(g).resolve("data/world.pak")));
        assertEquals(InstallOps.root(g).toString(), started(g, InstallOps.launch(g)));
    }

    @Test void manifestThatIsEmptyOrUnreachableFailsThePatch() {
        server.put("/velmora/patch/manifest.txt", "# nothing listed\n");
        // A manifest holding only a comment line, and a manifest that is not served at all, must
        // each end in IOException.
        assertThrows(IOException.class, () -> InstallOps.patch(GameDef.VELMORA, s -> { }, p -> { }));
        server.files.remove("/velmora/patch/manifest.txt");
        assertThrows(IOException.class, () -> InstallOps.patch(GameDef.VELMORA, s -> { }, p -> { }));
    }

    @Test void scriptGameDownloadsItsConnectorAndRunsIt() throws Exception {
        GameDef g = GameDef.D2;
        wipe(g);
        server.put("/d2/Connect-Rupture-D2.bat", LocalServer.CLIENT_SCRIPT);
        List<String> status = new ArrayList<>();

        // The file name is the last path segment of scriptUrl. The file is started with no
        // arguments from the install folder, so started.txt holds only that folder.
        Process p = InstallOps.runScript(g, status::add);

        assertEquals(InstallOps.root(g).toString(), started(g, p));
        assertTrue(Files.exists(InstallOps.root(g).resolve("Connect-Rupture-D2.bat")));
        assertEquals(List.of("Downloading Connect-Rupture-D2.bat…", "Starting Connect-Rupture-D2.bat…"), status);
    }
}
