/*
 * Starts the real launcher once for the whole class, with a LocalServer and preset saved settings,
 * and finds its frame by title. The private RuptureLauncher instance is reached through the
 * content pane's this$0 field. Tests read its fields and private methods by reflection and fire
 * its rail items and buttons on the event thread. await polls until background work shows the
 * expected state. Every test shares this one window, server and settings file, so each test
 * selects the game it needs and restores the settings it changes.
 */
package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The launcher's own handlers, private to RuptureLauncher, driven through its running window:
 * the saved game, game selection, the news list, JAR play and auto-update, WoW play and realm-file
 * sync, and Settings.
 */
class LauncherWindowTest {
    /** The stand-in game client inside the served jar: prints its arguments. */
    public static final class Echo {
        /**
         * This class is the Main-Class of the served jar. The play test looks for this line in the
         * game's log file.
         */
        public static void main(String[] args) {
            System.out.println("client args: " + String.join(" ", args));
        }
    }

    static LocalServer server;
    static byte[] client;
    static Path games;
    static Path wow;
    /**
     * Kept as Object because its members are private and reached only by reflection.
     */
    static Object launcher;
    /**
     * Read right after the window shows, so the start-up selection is known whatever order the
     * tests run in.
     */
    static Object selectedAtStart;

    @BeforeAll static void start() throws Exception {
        // The whole class is skipped when no display is available; stop checks for that through
        // server being null.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display: run under xvfb-run");
        server = new LocalServer();
        client = clientJar();
        server.files.put("/download/Rupture.jar", client);
        // Both client paths serve the same jar. bg.jar on disk holds other text, so the
        // auto-update test can see it replaced.
        server.files.put("/download/RuptureBG.jar", client);
        // Lines are game|date|title, with dates out of order so sorting is tested. The "all" line
        // applies to every game, and the "bg" line must not show for pvp.
        server.put("/launcher/news.txt", "all|2026-01-05|Everyone\npvp|2026-01-09|Newest\npvp|2026-01-01|Oldest\n"
                + "bg|2026-01-10|Other game\npvp|2026-01-03|Third\npvp|2026-01-02|Fourth\n");
        String mpq = "http://203.0.113.10:8082/files/patch-R.MPQ";
        // The second entry resolves outside the game folder, so the sync must skip it.
        server.put("/launcher/wow-files.txt", "Data/enUS/patch-R.MPQ|" + mpq + "|5\n../outside.MPQ|" + mpq + "|5\n");
        server.put("/files/patch-R.MPQ", "mpq-1");

        games = Files.createDirectories(LaunchOps.dataDir().resolve("games"));
        // With these removed, play must download pvp.jar, and WASTELAND has no local copy to fall
        // back on.
        for (String f : new String[]{"games/pvp.jar", "games/wasteland.jar", "pvp-client.log"})
            Files.deleteIfExists(LaunchOps.dataDir().resolve(f));
        Files.writeString(games.resolve("bg.jar"), "an older client");
        wow = Files.createDirectories(Files.createTempDirectory("wow").resolve("wow"));
        // Wow.exe gets the client body and the execute bit, so play can really start it.
        Files.writeString(wow.resolve("Wow.exe"), LocalServer.CLIENT_SCRIPT);
        wow.resolve("Wow.exe").toFile().setExecutable(true);
        Files.createDirectories(wow.resolve("Data/enUS"));
        Files.writeString(wow.resolve("Data/enUS/realmlist.wtf"), "set realmlist logon.old\r\n");
        LaunchOps.setWowPath(wow.toString());
        // Auto-update on makes a status pass run at start. An unset intro skips the intro.
        // lastgame=bg picks the start selection, and portal=pvp gives the settings test a known
        // portal.
        LaunchOps.set("autoupdate", "on");
        LaunchOps.set("intro", "");
        LaunchOps.set("lastgame", "bg");
        LaunchOps.set("portal", "pvp");

        RuptureLauncher.main(new String[0]);
        Frame frame = await(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f.getTitle().equals("Rupture Launcher")).findFirst().orElse(null));
        // this$0 is the field an inner class uses for its enclosing instance, so the content pane
        // belongs to an inner class of RuptureLauncher.
        launcher = field(((JFrame) frame).getContentPane(), "this$0");
        selectedAtStart = field(launcher, "selected");
    }

    @AfterAll static void stop() {
        if (server == null) return;
        LaunchOps.set("autoupdate", "off");   // the window lives on with the JVM: keep it quiet
        server.close();
    }

    static byte[] clientJar() throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The jar holds the manifest and Echo's class file only. Echo uses nothing outside the
        // JDK, so java -jar can run it alone.
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Echo.class.getName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String entry = Echo.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(bytes, mf);
                InputStream in = Echo.class.getClassLoader().getResourceAsStream(entry)) {
            jar.putNextEntry(new JarEntry(entry));
            // Echo's class file is copied from the test classpath as it stands.
            in.transferTo(jar);
        }
        return bytes.toByteArray();
    }

    // ---- reaching into the running program ---------------------------------------------------

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there, not in a superclass.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object state(GameDef g) {
        return ((Map<?, ?>) field(launcher, "states")).get(g);
    }

    static <T> T await(Callable<T> probe) throws Exception {
        // Polls every 100 ms for up to 40 seconds. A null or Boolean.FALSE result means "not yet";
        // anything else is returned, so a probe can return either what it found or true. An
        // exception from the probe ends the wait at once, which is why 804 checks that the log
        // exists before reading it.
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            T v = probe.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        throw new AssertionError("the launcher never got there");
    }

    static List<Component> find(Container c, Predicate<Component> p) {
        List<Component> out = new ArrayList<>();
        // Depth-first: a parent is tested before its children.
        for (Component child : c.getComponents()) {
            if (p.test(child)) out.add(child);
            if (child instanceof Container k) out.addAll(find(k, p));
        }
        return out;
    }

    static Container window() {
        return ((JFrame) field(launcher, "frame")).getContentPane();
    }

    static void select(GameDef g) throws Exception {
        // This assumes the rail holds one RailItem per game in GameDef.ALL order. The press event
        // is dispatched straight to the item, without OS input.
        Component item = find(window(), c -> c.getClass().getSimpleName().equals("RailItem"))
                .get(Arrays.asList(GameDef.ALL).indexOf(g));
        SwingUtilities.invokeAndWait(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    static RoundButton button(Container in, Predicate<RoundButton> p) {
        return (RoundButton) find(in, c -> c instanceof RoundButton b && p.test(b)).get(0);
    }

    static void play() throws Exception {
        // The PLAY button is told apart only by its font size of 14.
        RoundButton play = button(window(), b -> b.fontSize == 14);
        SwingUtilities.invokeAndWait(play.onClick);
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test void startsOnTheSavedGameAndTheRailChangesAndSavesIt() throws Exception {
        assertSame(GameDef.BG, selectedAtStart);
        select(GameDef.VELMORA);
        assertSame(GameDef.VELMORA, field(launcher, "selected"));
        // The selection is written to launcher.properties as soon as it changes.
        assertTrue(Files.readString(LaunchOps.dataDir().resolve("launcher.properties")).contains("lastgame=velmora"));
    }

    @Test void newsListsTheGamesBulletinsNewestFirstAtMostFour() throws Exception {
        Method newsFor = RuptureLauncher.class.getDeclaredMethod("newsFor", GameDef.class);
        newsFor.setAccessible(true);
        // The news loads in the background, so the list is read again until its first title is
        // "Newest".
        List<?> items = await(() -> {
            List<?> l = (List<?>) newsFor.invoke(launcher, GameDef.PVP);
            return ((String[]) l.get(0))[1].equals("Newest") ? l : null;
        });
        // PVP sorted by date, newest first: Newest (01-09), Everyone (01-05), Third (01-03),
        // Fourth (01-02). Oldest (01-01) is fifth and is cut, and the "bg" bulletin is left out.
        assertEquals(List.of("Newest", "Everyone", "Third", "Fourth"),
                items.stream().map(i -> ((String[]) i)[1]).toList());
    }

    @Test void playDownloadsTheJarClientAndStartsItWithItsArguments() throws Exception {
        select(GameDef.PVP);
        play();
        Path log = LaunchOps.dataDir().resolve("pvp-client.log");
        await(() -> Files.exists(log) && Files.readString(log).contains("client args:"));
        assertTrue(Files.readString(log).contains("client args: --jav_config=" + GameDef.PVP.javConfigUrl));
        // The jar on disk must match the served bytes exactly.
        assertArrayEquals(client, Files.readAllBytes(games.resolve("pvp.jar")));
    }

    @Test void playWithTheServerDownAndNoLocalCopyFails() throws Exception {
        select(GameDef.WASTELAND);
        play();
        // Nothing is served for this game's jar and its local copy was deleted at start, so the
        // status names both causes.
        await(() -> field(state(GameDef.WASTELAND), "statusText").equals("Failed: server unreachable and no local copy"));
        assertFalse(Files.exists(games.resolve("wasteland.jar")));
    }

    @Test void autoUpdateFetchesAnInstalledClientThatChanged() throws Exception {
        // Waits for the start-up auto-update pass to replace bg.jar's text with the served jar.
        await(() -> Arrays.equals(client, Files.readAllBytes(games.resolve("bg.jar"))));
    }

    @Test void realmFilesSyncIntoTheWowFolderAndNowhereElse() throws Exception {
        Path mpq = wow.resolve("Data/enUS/patch-R.MPQ");
        await(() -> Files.exists(mpq));
        // The sync started with the window writes only the entry inside the game folder.
        assertEquals("mpq-1", Files.readString(mpq));
        assertFalse(Files.exists(wow.resolveSibling("outside.MPQ")));
    }

    @Test void playingWowSetsTheRealmlistThenStartsWowExe() throws Exception {
        // the realm-file sync holds the game while it runs
        await(() -> (long) field(state(GameDef.WOW), "wowSyncedAt") > 0 && !(boolean) field(state(GameDef.WOW), "busy"));
        select(GameDef.WOW);
        play();
        await(() -> Files.exists(wow.resolve("started.txt")));
        // The locale realmlist now holds the realm line, and the old content was kept as a backup
        // beside it.
        assertEquals(LaunchOps.REALMLIST + "\r\n", Files.readString(wow.resolve("Data/enUS/realmlist.wtf")));
        assertTrue(Files.exists(wow.resolve("Data/enUS/realmlist.wtf.areos-backup")));
    }

    @Test void settingsToggleAndSaveEachChoice() throws Exception {
        RoundButton settings = button(window(), b -> b.text.equals("SETTINGS"));
        // onClick opens the modal dialog.
        SwingUtilities.invokeLater(settings.onClick);   // modal: returns when DONE closes it
        JDialog dialog = await(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog d && d.isShowing()).map(w -> (JDialog) w).findFirst().orElse(null));
        Container p = dialog.getContentPane();

        // start() plays the intro only when intro=on, so unset reads OFF
        SwingUtilities.invokeAndWait(button(p, b -> b.text.equals("INTRO: OFF")).onClickOverride);
        assertEquals("on", LaunchOps.get("intro"));
        RoundButton auto = button(p, b -> b.text.startsWith("AUTO-UPDATE"));
        SwingUtilities.invokeAndWait(auto.onClickOverride);
        assertEquals("off", LaunchOps.get("autoupdate"));
        // HEAD requests are counted before auto-update is turned back on, so the new pass shows up
        // as a higher count.
        long heads = server.requests.stream().filter(r -> r.equals("HEAD /download/Rupture.jar")).count();
        SwingUtilities.invokeAndWait(auto.onClickOverride);   // back on: a status pass runs at once
        await(() -> server.requests.stream().filter(r -> r.equals("HEAD /download/Rupture.jar")).count() > heads);
        // The portal button shows the current choice and switches it. The second press at 857
        // switches back to pvp for the other tests.
        RoundButton portal = button(p, b -> b.text.equals("AREOSPVP"));
        SwingUtilities.invokeAndWait(portal.onClickOverride);
        assertEquals("rupture", LaunchOps.get("portal"));
        assertEquals("RUPTURE", portal.text);
        SwingUtilities.invokeAndWait(portal.onClickOverride);
        SwingUtilities.invokeAndWait(button(p, b -> b.text.equals("DONE")).onClick);
        assertFalse(dialog.isShowing());
        // Unsets intro again, matching the setting at start.
        LaunchOps.set("intro", "");
    }

    @Test void enterInTheAccountFormSubmitsItInsteadOfPlaying() throws Exception {
        JFrame frame = (JFrame) field(launcher, "frame");
        // the launcher's keys act only while its window is active: a click on the rail's header gives it focus
        Robot robot = new Robot();
        robot.mouseMove(frame.getX() + 60, frame.getY() + 60);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        await(frame::isActive);
        // The ACCOUNT tab is picked by its page field. The tab gets a release event, not a press.
        Component tab = find(window(), c -> c.getClass().getSimpleName().equals("TabButton")
                && field(c, "page") == Portal.Page.ACCOUNT).get(0);
        PortalPanel panel = (PortalPanel) find(window(), c -> c instanceof PortalPanel).get(0);
        JTextField user = (JTextField) field(panel, "loginUser");
        JTextField pass = (JTextField) field(panel, "loginPass");
        SwingUtilities.invokeAndWait(() -> {
            tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            user.setText("ann");
            pass.setText("pw1");
            pass.requestFocusInWindow();
        });
        await(pass::isFocusOwner);
        // A real Enter key goes to the focused password field. A login POST reaching the server
        // shows the form took the key rather than PLAY.
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        await(() -> server.requests.contains("POST /api/user/login"));
    }
}
