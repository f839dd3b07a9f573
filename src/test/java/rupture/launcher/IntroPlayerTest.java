package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The intro plays its frames, then hands the window back. */
class IntroPlayerTest {
    @Test void introPlaysThroughThenHandsOver() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        IntroPlayer intro = IntroPlayer.createIfAvailable(done::countDown);
        assertNotNull(intro);
        long t0 = System.nanoTime();
        SwingUtilities.invokeAndWait(intro::begin);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // a few dozen frames at 40 ms each: well over a second, not an instant hand-over
        assertTrue(System.nanoTime() - t0 > TimeUnit.MILLISECONDS.toNanos(1000));
    }
}
