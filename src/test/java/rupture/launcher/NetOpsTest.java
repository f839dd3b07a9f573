/*
 * Checks NetOps' TCP and UDP status probes and its player-count and news fetches against loopback
 * sockets and a LocalServer. Each test opens a LocalServer even where it serves nothing, because
 * its constructor sets the mirror property that routes these calls to loopback.
 */
package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Server status probes and the news feed, all through the mirror setting. */
class NetOpsTest {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test void tcpStatusProbesTheMirrorHostOnTheGamesPort() throws Exception {
        // Port 0 picks a free port. Closing the socket later leaves that port with no listener,
        // which the probe must report as offline with latency -1.
        try (LocalServer mirror = new LocalServer(); ServerSocket game = new ServerSocket(0, 5, LOOPBACK)) {
            NetOps.Status up = NetOps.ping(GameDef.HOST, game.getLocalPort());
            assertTrue(up.online);
            assertTrue(up.latencyMs >= 1);
            game.close();
            NetOps.Status down = NetOps.ping(GameDef.HOST, game.getLocalPort());
            assertFalse(down.online);
            assertEquals(-1, down.latencyMs);
        }
    }

    @Test void udpStatusCountsAReplyAndRefusesAClosedPort() throws Exception {
        try (LocalServer mirror = new LocalServer();
                DatagramSocket game = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
            // Echoes exactly one datagram back to its sender and then ends, so only the first
            // probe gets a reply. Any exception, such as the one from closing the socket while it
            // waits, is swallowed.
            Thread echo = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[64], 64);
                    game.receive(p);
                    game.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                } catch (Exception ignored) { }
            });
            echo.start();
            int port = game.getLocalPort();
            NetOps.Status up = NetOps.udpPing(GameDef.HOST, port);
            assertTrue(up.online);
            assertTrue(up.latencyMs >= 1);
            game.close();
            assertFalse(NetOps.udpPing(GameDef.HOST, port).online);
        }
    }

    @Test void realmStatusGivesTheHeroCount() throws Exception {
        String url = "https://realm-status.example/api/status";
        try (LocalServer mirror = new LocalServer()) {
            // Only the path of the status URL is served, so the test expects the player count to
            // come from the mirror; once the files are cleared, the 404 gives -1.
            mirror.put("/api/status", "{\"realm\": \"Rupture\", \"players\" : 7}");
            assertEquals(7, NetOps.fetchPlayers(url));
            mirror.files.clear();
            assertEquals(-1, NetOps.fetchPlayers(url));
        }
    }

    @Test void newsFeedKeepsWellFormedBulletins() throws Exception {
        String url = "http://203.0.113.10:8082/launcher/news.txt";
        try (LocalServer mirror = new LocalServer()) {
            // Of these lines, the # line, the blank one and the one without bars are dropped. The
            // pvp line keeps its trimmed fields and everything after the second bar as its text,
            // bars included.
            mirror.put("/launcher/news.txt", "# game|date|text\n\nall|2026-12-01|Servers up\nno bars here\n"
                    + " pvp | 2026-12-02 | Ladder reset | season 4\n");
            List<NetOps.NewsItem> news = NetOps.fetchNews(url);
            assertEquals(2, news.size());
            assertEquals("pvp", news.get(1).game);
            assertEquals("2026-12-02", news.get(1).date);
            assertEquals("Ladder reset | season 4", news.get(1).text);
            mirror.files.clear();
            assertTrue(NetOps.fetchNews(url).isEmpty());
        }
    }
}
