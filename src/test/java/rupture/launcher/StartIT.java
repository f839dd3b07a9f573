/*
 * Starts the built launcher jar in a child JVM, using a LocalServer as its mirror and keeping its
 * home and data folders inside a temporary directory. It checks that the screenshot and FPS modes
 * do their work and then exit by themselves with status 0.
 */
package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start, game selection, screenshot and FPS modes: the built jar started the way the README starts
 * it, in a child JVM.
 */
class StartIT {
    /** Runs the launcher jar with its own data folder and home; returns what it printed. */
    static String run(Path tmp, String... props) throws Exception {
        // On a machine with no display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display: run under xvfb-run");
        try (LocalServer mirror = new LocalServer()) {
            List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Duser.home=" + tmp.resolve("home"), "-Drupture.mirror=" + mirror.url()));
            cmd.addAll(List.of(props));
            // Extra properties go before -jar, since anything after the jar name would reach the
            // launcher as program arguments.
            cmd.addAll(List.of("-jar", System.getProperty("launcher.jar")));
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
            // The screenshot test expects the launcher's data folder under this variable and reads
            // its properties file from there.
            pb.environment().put("LOCALAPPDATA", tmp.resolve("local").toString());
            Process p = pb.start();
            assertTrue(p.waitFor(90, TimeUnit.SECONDS), "the launcher did not exit by itself");
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(0, p.exitValue(), out);
            return out;
        }
    }

    @Test void screenshotModeDrawsTheChosenGameAndTabThenExits(@TempDir Path tmp) throws Exception {
        Path shot = tmp.resolve("shot.png");
        run(tmp, "-Drupture.screenshot=" + shot, "-Drupture.shotgame=wow", "-Drupture.shotpage=store");
        BufferedImage img = ImageIO.read(shot.toFile());
        assertEquals(1040, img.getWidth());
        assertEquals(640, img.getHeight());
        assertTrue(Files.readString(tmp.resolve("local/AreosLauncher/launcher.properties")).contains("lastgame=wow"));
    }

    @Test void fpsModePrintsTheSteadyStateRateThenExits(@TempDir Path tmp) throws Exception {
        // (?s) lets .* cross line breaks, so the rate line may sit anywhere in the output.
        assertTrue(run(tmp, "-Drupture.fps=1").matches("(?s).*steady-state: [0-9.]+ fps \\(\\d+ frames / \\d+ms\\).*"));
    }
}
