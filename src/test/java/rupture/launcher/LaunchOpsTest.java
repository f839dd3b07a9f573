/*
 * Checks LaunchOps on temporary folders. patchRealmlist must write the realm line into each locale
 * folder's realmlist.wtf and the root one, creating a file when none exists. The tests also cover
 * finding Wow.exe, clearing the shared client cache, and the Java that runs JAR clients. SET is
 * the exact text expected in each patched file: the realm line with CRLF.
 */
package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The WoW realmlist and the shared client cache. */
class LaunchOpsTest {
    static final String SET = LaunchOps.REALMLIST + "\r\n";

    static Path write(Path p, String text) throws IOException {
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    @Test void realmlistGoesToEveryLocaleAndTheRootBackedUpOnce(@TempDir Path wow) throws IOException {
        Path enUS = write(wow.resolve("Data/enUS/realmlist.wtf"), "set realmlist logon.old\r\n");
        Path deDE = write(wow.resolve("Data/deDE/realmlist.wtf"), "set realmlist eu.old\r\n");
        Path root = write(wow.resolve("realmlist.wtf"), "set realmlist root.old\r\n");
        // Data/Interface is a folder without a realmlist.wtf; the count of 3 shows it gets no
        // file.
        Files.createDirectories(wow.resolve("Data/Interface"));

        assertEquals(3, LaunchOps.patchRealmlist(wow.toString()));
        for (Path p : new Path[]{enUS, deDE, root}) assertEquals(SET, Files.readString(p));
        assertFalse(Files.exists(wow.resolve("Data/Interface/realmlist.wtf")));

        // The second run still patches all three files, but the backup keeps the first content,
        // "logon.old". An existing backup is not overwritten.
        Files.writeString(enUS, "set realmlist other\r\n");
        assertEquals(3, LaunchOps.patchRealmlist(wow.toString()));
        assertEquals("set realmlist logon.old\r\n", Files.readString(enUS.resolveSibling("realmlist.wtf.areos-backup")));
    }

    @Test void realmlistIsCreatedWhenNoneExists(@TempDir Path wow) throws IOException {
        assertEquals(1, LaunchOps.patchRealmlist(wow.toString()));
        assertEquals(SET, Files.readString(wow.resolve("realmlist.wtf")));

        Path locale = Files.createDirectories(wow.resolve("other/Data/enGB"));
        // When a Data locale folder exists, the single file goes there. The count of 1 shows the
        // root of "other" gets none.
        assertEquals(1, LaunchOps.patchRealmlist(wow.resolve("other").toString()));
        assertEquals(SET, Files.readString(locale.resolve("realmlist.wtf")));
    }

    @Test void folderWithoutWowExeIsRefused(@TempDir Path dir) throws IOException {
        assertNull(LaunchOps.findWowExe(dir.toString()));
        assertNull(LaunchOps.findWowExe(""));
        // An empty folder and an empty path both give null. launchWow refuses a folder without the
        // exe by throwing IOException.
        assertThrows(IOException.class, () -> LaunchOps.launchWow(dir.toString()));
        Path exe = write(dir.resolve("Wow.exe"), "");
        assertEquals(exe, LaunchOps.findWowExe(dir.toString()));
    }

    @Test void clearCacheDeletesTheSharedClientCacheAndCountsIt() throws IOException {
        Path cache = LaunchOps.osrsCacheDir();
        // surefire points user.home into target/, so the real cache is never touched
        assertTrue(cache.startsWith(Path.of("target").toAbsolutePath()), cache.toString());
        write(cache.resolve("main_file_cache.dat2"), "x");
        write(cache.resolve("idx/main_file_cache.idx0"), "y");

        // The first element counts the two deleted files. Clearing again once the folder is gone
        // gives {0, 0}.
        assertArrayEquals(new int[]{2, 0}, LaunchOps.clearOsrsCache());
        assertFalse(Files.exists(cache));
        assertArrayEquals(new int[]{0, 0}, LaunchOps.clearOsrsCache());
    }

    @Test void jarClientsRunOnAJavaThatExistsHere() throws IOException {
        // The bundled javaw must be executable on the test machine. JAR games such as WASTELAND
        // must resolve to it.
        assertTrue(Files.isExecutable(LaunchOps.bundledJavaw()), LaunchOps.bundledJavaw().toString());
        assertEquals(LaunchOps.bundledJavaw(), LaunchOps.javawFor(GameDef.WASTELAND));
    }
}
