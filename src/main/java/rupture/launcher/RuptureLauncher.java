/*
 * Builds and runs an undecorated Swing launcher window: a left rail lists every GameDef, the
 * centre shows a per-game banner, description, news and action buttons, and a custom title bar
 * carries the portal tabs. One Swing timer advances a shared phase clock and eases the tint, rail
 * indicator, scroll and content-fade values that each paintComponent reads. A 15-second status
 * timer sends per-game ping, install and remote-size checks to a four-thread daemon pool, which
 * writes the results into volatile GameState fields and repaints through the event thread. Play,
 * auto-update and realm-file sync jobs all claim GameState.acquire first and clear busy in a
 * finally block, so a game never runs two of them at once. System properties switch on screenshot
 * and fps harness modes, which exit the process when done.
 */
package rupture.launcher;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Rupture Launcher. A multi-game launcher panel: animated backdrop, a hero banner that
 * changes per game, a glowing accent rim tinted to the selected game, and live pings.
 *
 *   java rupture.launcher.RuptureLauncher
 *   java "-Dareos.screenshot=shot.png" rupture.launcher.RuptureLauncher   (one frame, exit)
 *   java "-Dareos.fps=10" rupture.launcher.RuptureLauncher   (timed steady-state test)
 */
public final class RuptureLauncher {

  /**
   * Shown in the rail footer and in the settings dialog footer.
   */
  public static final String VERSION = "1.5.0";
  /**
   * Fetched once at startup on the pool; an empty result leaves the current list in place, so each
   * game's fallbackNews is used.
   */
  private static final String NEWS_URL = "http://203.0.113.10:8082/launcher/news.txt";
  /**
   * Server list of relative paths, sizes and URLs read by maybeSyncWowFiles; only the GameDef.WOW
   * title uses it.
   */
  private static final String WOW_FILES_URL = "http://203.0.113.10:8082/launcher/wow-files.txt";
  /**
   * Queried for a player count only after a GameDef.WOW ping reports online.
   */
  private static final String WOW_STATUS_URL = "https://realm-status.example/api/status";

  /**
   * Per-game status written by pool threads and read by painters on the event thread; volatile
   * fields let a paint see the latest value without locking. latency, players, remoteLen and
   * progress use -1 for unknown, and progress -1 while busy selects the indeterminate sweep in
   * ProgressStrip.
   */
  private static final class GameState {
    volatile boolean online;
    volatile int latency = -1;
    volatile int players = -1;
    /**
     * False until the first ping for this game finishes; until then the rail dot pulses dim and
     * the banner pill reads CHECKING.
     */
    volatile boolean statusKnown;
    volatile long remoteLen = -1;
    /**
     * Set only through acquire and cleared in each job's finally block; while it is set, Play is
     * disabled and labelled UPDATING….
     */
    volatile boolean busy;
    /**
     * Fraction 0..1 during a sized download, -1 otherwise.
     */
    volatile float progress = -1;
    volatile String statusText = "";
    volatile Color statusColor = Theme.TEXT_DIM;
    /**
     * Drives the rail's download badge; recomputed by refreshInstallState on each status pass.
     */
    volatile boolean needsInstall;
    // Single in-flight guard: two clicks (or a click racing auto-update) must never start
    // two downloads writing the same file.
    synchronized boolean acquire() { if (busy) return false; busy = true; return true; }
    /**
     * Epoch millis of the last completed realm sync. It starts at 0 so the first eligible pass
     * runs at once, and it is not set on failure, so a failed sync retries on the next status
     * tick.
     */
    volatile long wowSyncedAt;
  }

  // Background client updates and the hourly realm-file sync run unless autoupdate=off.
  private boolean autoUpdateEnabled() { return !"off".equals(LaunchOps.get("autoupdate")); }

  /**
   * Filled in start() for every GameDef before any timer or pool task reads it, and not modified
   * afterwards; every other access is a get.
   */
  private final Map<GameDef, GameState> states = new HashMap<>();
  /**
   * Every network, install and launch job runs on these four daemon threads, so they never keep
   * the JVM alive on exit; tasks beyond four wait in the pool's queue.
   */
  private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
    Thread t = new Thread(r, "rupture-launcher-net"); t.setDaemon(true); return t;
  });

  private JFrame frame;
  /**
   * Read by nearly every painter; reassigned only by select, which runs on the event thread from
   * mouse, key and startup paths.
   */
  private GameDef selected = GameDef.PVP;

  /**
   * Shared clock in [0,1), advanced 0.004 per tick: at 40 ms ticks one loop takes 250 ticks, about
   * 10 seconds.
   */
  private float phase;
  /**
   * Current drawn accents, eased toward the selected game's accentA/accentB each tick; read by the
   * backdrop, window rim, title-bar sweep and tab underline.
   */
  private Color tintA = GameDef.PVP.accentA, tintB = GameDef.PVP.accentB;
  /**
   * List-space y of the selection indicator, easing toward indexOf(selected) * ITEM_PITCH.
   */
  private float railSlideY;
  /**
   * Entrance progress 0..1 for banner, description and news. select and showPage reset it to 0 and
   * each tick adds 0.09, so it settles after 12 ticks.
   */
  private float contentT = 1f;
  /**
   * Tick counter read only by the fps and screenshot harness reports.
   */
  private int frames;

  // Animation pacing: 25fps while the window is foreground, 4fps when deactivated,
  // zero when iconified. The screenshot/fps harness modes skip throttling.
  private static final int ANIM_ACTIVE_MS = 40;
  /**
   * Used while the window is deactivated; the iconified case stops the timer instead.
   */
  private static final int ANIM_IDLE_MS = 250;
  private Timer animTimer;
  /**
   * Replaced as a whole by the news fetch task; newsFor iterates whichever list is current.
   */
  private volatile List<NetOps.NewsItem> news = new ArrayList<>();

  // cached paint layers for the backdrop and the hero fallback scenery
  private final Cached backdropLayer = new Cached(70, true);   // blurred accent washes
  private final Cached sceneryLayer = new Cached(90, false);   // hero fallback scenery
  // portalPanel is the single in-app content surface for every portal tab
  private Portal portal;
  /**
   * Hidden on the PLAY page and shown for every other Portal.Page by showPage.
   */
  private PortalPanel portalPanel;
  /**
   * One TabButton per Portal.Page, filled by buildTitleBar and positioned by layoutTabs.
   */
  private final List<TabButton> tabs = new ArrayList<>();
  /**
   * PLAY means the launcher widgets are showing; any other value means portalPanel is.
   */
  private Portal.Page activePage = Portal.Page.PLAY;

  /**
   * Applies the platform look and feel, ignoring any failure, then builds the whole UI on the
   * event thread.
   */
  public static void main(String[] args) {
    try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ignored) {}
    SwingUtilities.invokeLater(() -> new RuptureLauncher().start());
  }

  private void start() {
    // Every GameDef needs a state before the timers, painters or status pass call states.get, so
    // this runs first.
    for (GameDef g : GameDef.ALL) states.put(g, new GameState());

    frame = new JFrame("Rupture Launcher");
    // No native decorations: buildTitleBar supplies the drag, minimize and close controls.
    frame.setUndecorated(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1040, 640);
    frame.setLocationRelativeTo(null);
    frame.setIconImage(renderIcon(64));

    frame.addComponentListener(new ComponentAdapter() {
      @Override public void componentResized(ComponentEvent e) {
        // The rounded window shape is reapplied on every resize so the clip matches the 18px
        // corners the root pane paints.
        frame.setShape(new RoundRectangle2D.Double(0, 0, frame.getWidth(), frame.getHeight(), 18, 18));
      }
    });

    // the portal asks for repaints from its own threads; hop to the EDT
    portal = new Portal(pool, () -> SwingUtilities.invokeLater(() -> { if (portalPanel != null) portalPanel.repaint(); }));

    // Root pane paints the backdrop + rim outline itself
    JPanel root = new JPanel(new BorderLayout()) {
      @Override protected void paintComponent(Graphics og) {
        // phase and the tints are copied into locals so the cached-layer painter lambda draws with
        // the same values as the rim below.
        Graphics2D g = Theme.aa((Graphics2D) og.create());
        // blurred, vignetted accent washes drift (cached full-frame layer)
        float ph = phase; Color ta = tintA, tb = tintB;
        backdropLayer.draw(g, getWidth(), getHeight(), null,
            (dg, w, h) -> Backdrop.paint(dg, w, h, ph, ta, tb));
        // animated glowing rim
        int alpha = 50 + (int) (26 * Math.sin(phase * Math.PI * 4));
        // Rim alpha swings between 24 and 76; phase * 4π gives two full sine cycles per phase
        // loop.
        g.setPaint(new GradientPaint(0, 0, Theme.alpha(tintA, alpha), getWidth(), getHeight(), Theme.alpha(tintB, alpha)));
        g.setStroke(new BasicStroke(1.4f));
        // Width-1 and height-1 keep the stroke inside the component bounds.
        g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 18, 18);
        g.dispose();
      }
    };
    root.setOpaque(false);
    frame.setContentPane(root);

    root.add(buildTitleBar(), BorderLayout.NORTH);
    // rail is assigned here, and buildContent creates the buttons and panels next; select and the
    // timer use both, so they come after all three builders.
    rail = buildRail();
    root.add(rail, BorderLayout.WEST);
    root.add(buildContent(), BorderLayout.CENTER);

    // Animation loop (rail slide + accent easing + ticker + content crossfade)
    animTimer = new Timer(ANIM_ACTIVE_MS, e -> {
      // Wraps the clock back into [0,1).
      phase = (phase + 0.004f) % 1f;
      Theme.phase = phase;   // one shared clock for every slow cycle in the app
      // Moves 7% of the remaining colour distance per tick, an exponential ease that never
      // overshoots.
      tintA = Theme.mix(tintA, selected.accentA, 0.07f);
      tintB = Theme.mix(tintB, selected.accentB, 0.07f);
      // Eases 22% of the gap per tick; moving from slot 0 to slot 2 (target 128) the first tick
      // advances 28.16 px.
      railSlideY += ((indexOf(selected) * ITEM_PITCH) - railSlideY) * 0.22f;
      // The 0.4px dead zone stops both the ease and the item relayout once close enough; items are
      // moved by layoutRailItems because the list itself never scrolls.
      if (Math.abs(scrollTarget - scrollY) > 0.4f) { scrollY += (scrollTarget - scrollY) * 0.25f; layoutRailItems(); }
      if (contentT < 1f) contentT = Math.min(1f, contentT + 0.09f);
      // The portal's own animation advances only while its panel is visible.
      if (portalPanel != null && portalPanel.isVisible()) portalPanel.tick();
      frames++;
      // One repaint of the whole content pane per tick drives every animated painter below it.
      frame.getContentPane().repaint();
    });
    animTimer.start();
    installIdleThrottle();

    // Status + live update detection every 15s
    Timer statusTimer = new Timer(15000, e -> refreshStatuses());
    // Zero initial delay fires the first status pass immediately rather than 15 seconds after
    // start.
    statusTimer.setInitialDelay(0);
    statusTimer.start();

    // Server-driven news feed (falls back to the built-in strings on failure)
    pool.submit(() -> {
      List<NetOps.NewsItem> fetched = NetOps.fetchNews(NEWS_URL);
      // On an empty fetch the current list stays, so newsFor falls back to the built-in per-game
      // strings.
      if (!fetched.isEmpty()) {
        news = fetched;
        // newsPanel already exists because buildContent ran earlier in start.
        SwingUtilities.invokeLater(() -> newsPanel.repaint());
      }
    });

    // Restores the last selected game from settings; a missing or unknown id keeps PVP.
    GameDef start = GameDef.PVP;
    String last = LaunchOps.get("lastgame");
    for (GameDef g : GameDef.ALL) if (g.id.equals(last)) start = g;
    select(start);

    // global keyboard nav: arrows switch game, Enter plays, Esc quits
    installKeyboardNav();

    // Intro plays as the glass pane only when intro=on and the asset ships. Game art never
    // gates startup — missing art just falls back to procedural scenery. Screenshot mode
    // hides the intro.
    IntroPlayer intro = "on".equals(LaunchOps.get("intro"))
        ? IntroPlayer.createIfAvailable(() -> frame.getGlassPane().setVisible(false)) : null;
    // The glass pane is installed before the frame is shown, and begin is called only after
    // setVisible.
    if (intro != null) { frame.setGlassPane(intro); intro.setVisible(true); }
    frame.setVisible(true);
    if (intro != null) intro.begin();

    // -Dareos.fps=<seconds>: measure true steady-state animated throughput, report, exit
    String fpsSecs = prop("fps");
    // After a 2-second warm-up, frames counted over secs seconds are divided by elapsed time; 250
    // frames in 10000 ms prints 25.0 fps. A non-numeric value throws NumberFormatException out of
    // start.
    if (fpsSecs != null) {
      final int secs = Integer.parseInt(fpsSecs);
      Timer warm = new Timer(2000, w -> {
        final int f0 = frames;
        final long t0 = System.currentTimeMillis();
        new Timer(secs * 1000, e -> {
          long ms = System.currentTimeMillis() - t0;
          System.out.printf("steady-state: %.1f fps (%d frames / %dms)%n",
              (frames - f0) * 1000.0 / ms, frames - f0, ms);
          System.exit(0);
        }) {{ setRepeats(false); }}.start();
      }) {{ setRepeats(false); }};
      warm.start();
    }

    // -Dareos.screenshot: paint one frame to a PNG AFTER the requested delay, then exit
    String shotPath = prop("screenshot");
    if (shotPath != null) {
      final long shotT0 = System.currentTimeMillis();
      // Reset so the printed fps covers only the screenshot dwell period.
      frames = 0;   // count animated frames during the dwell for an fps reading
      // Hidden so the captured frame shows the launcher itself.
      if (intro != null) intro.setVisible(false);
      String reqGame = prop("shotgame");   // -Dareos.shotgame=<game id>
      // Case-insensitive id match; no match keeps the restored game.
      if (reqGame != null) {
        for (GameDef g : GameDef.ALL) if (g.id.equalsIgnoreCase(reqGame)) { select(g); break; }
      }
      String reqPage = prop("shotpage");   // -Dareos.shotpage=<page name> to capture a portal tab
      if (reqPage != null) {
        for (Portal.Page pg : Portal.Page.values())
          if (pg.name().equalsIgnoreCase(reqPage)) { showPage(pg); break; }
      }
      String delayStr = prop("shotdelay");
      // Defaults to 1200 ms; a non-numeric value throws NumberFormatException out of start.
      int delay = Integer.parseInt(delayStr != null ? delayStr : "1200");
      new Timer(delay, e -> {
        try {
          // freeze the animation to its final settled state, then paint to a PNG
          snapAnimation();
          // An image sized to the frame receives the whole component tree through paintAll.
          BufferedImage img = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
          Graphics2D g = img.createGraphics();
          frame.paintAll(g);
          g.dispose();
          ImageIO.write(img, "png", new File(shotPath));
          long ms = System.currentTimeMillis() - shotT0;
          System.out.printf("screenshot: %s  (%d frames in %dms = %.1f fps)%n",
              shotPath, frames, ms, frames * 1000.0 / ms);
        } catch (Exception ex) { System.out.println("screenshot failed: " + ex); }
        // Exits whether the write succeeded or failed.
        System.exit(0);
      }) {{ setRepeats(false); }}.start();
    }
  }

  // ---- status / update detection -------------------------------------------------------
  private void refreshStatuses() {
    // One task refreshes every install flag together, then one task per game pings and sizes it;
    // these run concurrently on the pool.
    pool.submit(() -> {
      for (GameDef g : GameDef.ALL) refreshInstallState(g);
      SwingUtilities.invokeLater(() -> { rail.repaint(); updatePlayRow(); });
    });
    for (GameDef g : GameDef.ALL) {
      GameState s = states.get(g);
      pool.submit(() -> {
        // statusUdp selects the UDP probe, otherwise NetOps.ping is used with the same host and
        // port.
        NetOps.Status st = g.statusUdp ? NetOps.udpPing(g.statusHost, g.statusPort)
            : NetOps.ping(g.statusHost, g.statusPort);
        s.online = st.online;
        s.latency = st.latencyMs;
        s.statusKnown = true;
        // Install state is re-read alongside this game's ping result so the rail badge uses the
        // newest disk state.
        refreshInstallState(g);
        // Player count is fetched only for GameDef.WOW while online; otherwise the previous value
        // is kept.
        if (g == GameDef.WOW && st.online) s.players = NetOps.fetchPlayers(WOW_STATUS_URL);
        // remoteLen feeds updateAvailable, maybeAutoUpdate and the JAR branch of onPlay.
        if (g.kind == GameDef.Kind.JAR) s.remoteLen = NetOps.remoteLength(g.jarUrl);
        else if (g.kind == GameDef.Kind.ZIP) s.remoteLen = NetOps.remoteLength(g.zipUrl);
        SwingUtilities.invokeLater(() -> {
          rail.repaint();
          // Banner and play row are repainted only when this game is the current selection.
          if (g == selected) { banner.repaint(); updatePlayRow(); }
        });
        // Runs inline on this pool thread after the status is published, so a long download keeps
        // this thread until it finishes.
        if (autoUpdateEnabled()) {
          if (g.kind == GameDef.Kind.JAR) maybeAutoUpdate(g);
          else if (g == GameDef.WOW) maybeSyncWowFiles();
        }
      });
    }
  }

  /** Re-download an installed jar client whose size no longer matches the server copy. */
  private void maybeAutoUpdate(GameDef g) {
    // Runs on a pool thread from refreshStatuses and only for JAR games; it shares the busy guard
    // with onPlay so both never write the same jar.
    GameState s = states.get(g);
    long have = LaunchOps.installedLength(g);
    // Updates only an existing install: have <= 0 means not installed, remoteLen <= 0 means size
    // unknown, equal sizes mean current. Have 10 MB and remote 12 MB triggers an update.
    if (have <= 0 || s.remoteLen <= 0 || have == s.remoteLen) return;
    // Skips quietly if Play or another job already holds this game.
    if (!s.acquire()) return;
    SwingUtilities.invokeLater(this::updatePlayRow);
    try {
      // Copied so the progress math uses one value even if the next status pass changes remoteLen
      // mid-download.
      long want = s.remoteLen;
      setStatus(g, "Auto-updating client… 0%", Theme.TEXT_DIM);
      NetOps.download(g.jarUrl, LaunchOps.jarPath(g), got -> {
        // 6 MB received of 12 MB gives 0.5, shown as 50% and 6.0 / 12.0 MB.
        s.progress = (float) got / want;
        setStatus(g, String.format("Auto-updating client… %d%%  (%.1f / %.1f MB)",
            (int) (s.progress * 100), got / 1048576.0, want / 1048576.0), Theme.TEXT_DIM);
      });
      // Back to -1 so ProgressStrip stops drawing the determinate bar.
      s.progress = -1;
      setStatus(g, "Client updated — ready to play.", Theme.GOOD);
    } catch (Exception ex) {
      s.progress = -1;
      setStatus(g, "Auto-update failed: " + ex.getMessage(), Theme.BAD);
    } finally {
      // busy is cleared even after a failure, re-enabling Play and the next auto-update attempt.
      s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
    }
  }

  /** At most hourly: bring the realm files in the WoW folder in line with the server list. */
  private void maybeSyncWowFiles() {
    // Runs on a pool thread from refreshStatuses for GameDef.WOW; the folder, the hourly gate and
    // the busy guard must all pass before anything is fetched.
    GameState s = states.get(GameDef.WOW);
    String dir = LaunchOps.wowPath();
    // No sync until the configured folder contains the game executable.
    if (LaunchOps.findWowExe(dir) == null) return;
    // Hourly gate: 3600000 ms is one hour since the last completed sync.
    if (System.currentTimeMillis() - s.wowSyncedAt < 3600000L) return;
    if (!s.acquire()) return;
    SwingUtilities.invokeLater(this::updatePlayRow);
    try {
      // A list fetch failure aborts the whole pass before any file is written and leaves
      // wowSyncedAt unchanged.
      List<NetOps.FileEntry> files = NetOps.fetchFileList(WOW_FILES_URL);
      int updated = 0;
      for (NetOps.FileEntry f : files) {
        // Each listed path is resolved under the configured folder; the check below skips any
        // entry that normalizes to outside it.
        Path target = Paths.get(dir).resolve(f.relPath);
        // never write outside the WoW folder; skip files already at the listed size
        if (!target.normalize().startsWith(Paths.get(dir).normalize())
            || (Files.exists(target) ? Files.size(target) : -1L) == f.size) continue;
        long size = f.size;
        String name = target.getFileName().toString();
        setStatus(GameDef.WOW, "Updating " + name + "… 0%", Theme.TEXT_DIM);
        NetOps.download(f.url, target, got -> {
          // A non-positive listed size gives -1, the indeterminate sweep; 300 of 1200 bytes shows
          // 25%.
          s.progress = size > 0 ? (float) got / size : -1;
          setStatus(GameDef.WOW, String.format("Updating %s… %d%%", name,
              size > 0 ? (int) (got * 100L / size) : 0), Theme.TEXT_DIM);
        });
        s.progress = -1;
        updated++;
      }
      // Stamped only after every listed file succeeded; a failure part-way leaves it unchanged, so
      // the next status pass retries the whole list.
      s.wowSyncedAt = System.currentTimeMillis();
      // With nothing updated the status text is left as it was.
      if (updated > 0) setStatus(GameDef.WOW, "Realm files updated (" + updated + ") — ready to play.", Theme.GOOD);
    } catch (Exception ex) {
      s.progress = -1;
      setStatus(GameDef.WOW, "Realm file sync failed: " + ex.getMessage(), Theme.BAD);
    } finally {
      s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
    }
  }

  /**
   * ZIP defers to InstallOps; JAR compares local and remote byte lengths and treats an unknown
   * size on either side as no update; every other kind never reports one.
   */
  private boolean updateAvailable(GameDef g) {
    GameState s = states.get(g);
    if (g.kind == GameDef.Kind.ZIP) return InstallOps.zipUpdateAvailable(g, s.remoteLen);
    if (g.kind != GameDef.Kind.JAR) return false;
    long have = LaunchOps.installedLength(g);
    return have > 0 && s.remoteLen > 0 && have != s.remoteLen;
  }

  /**
   * Any positive local length counts as installed.
   */
  private boolean installed(GameDef g) { return LaunchOps.installedLength(g) > 0; }

  /**
   * JAR installs are judged by local file length, ZIP and MANIFEST by InstallOps, and every other
   * kind never shows the install badge.
   */
  private void refreshInstallState(GameDef g) {
    boolean need;
    switch (g.kind) {
      case JAR: need = !installed(g); break;
      case ZIP:
      case MANIFEST: need = !InstallOps.isInstalled(g); break;
      default: need = false; break;
    }
    states.get(g).needsInstall = need;
  }

  // ---- two-pane content -----------------------------------------------------------------
  private static final int RAIL_W = 248, ITEM_H = 58, ITEM_PITCH = 64, LIST_TOP = 42, RAIL_FOOTER = 64, RAIL_GUTTER = 30;

  // rupture.* system property first, falling back to the areos.* prefix
  static String prop(String key) {
    // -Drupture.fps=10 wins over -Dareos.fps=5; with neither set the result is null.
    String v = System.getProperty("rupture." + key);
    return v != null ? v : System.getProperty("areos." + key);
  }

  private JPanel rail;
  private BannerPanel banner;
  private JPanel descPanel;
  private NewsPanel newsPanel;
  private RoundButton playBtn, secondaryBtn, folderBtn, clearBtn;
  private ProgressStrip progressStrip;

  /**
   * Child of the rail holding the RailItems, which layoutRailItems positions by hand.
   */
  private JPanel list;

  /**
   * scrollTarget is set by the wheel and revealInRail and clamped to 0..scrollMax; scrollY eases
   * toward it in the animation timer.
   */
  private float scrollY, scrollTarget;

  /**
   * Visible list height between the header and the pinned footer, never below one pitch so a tiny
   * window still shows one slot.
   */
  private int listViewH() { return Math.max(ITEM_PITCH, rail.getHeight() - LIST_TOP - RAIL_FOOTER); }
  /**
   * Content height minus view height; 8 games at 64px give 512px, which in a 400px view leaves
   * 112px to scroll, and a list that fits gives 0.
   */
  private int scrollMax() { return Math.max(0, GameDef.ALL.length * ITEM_PITCH - listViewH()); }

  /** Vertical rail: a clipped, wheel-scrolling item list between the GAMES header and the
   *  pinned SETTINGS row, with a glowing sliding selection indicator and a scroll gutter. */
  private JPanel buildRail() {
    // Absolute layout: the list and SETTINGS button are positioned in the resize listener below.
    JPanel r = new JPanel(null) {
      @Override protected void paintComponent(Graphics og) {
        Graphics2D g = Theme.aa((Graphics2D) og.create());
        g.setColor(Theme.alpha(Theme.PANEL, 120));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Theme.alpha(Theme.LINE, 140));
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
        g.setFont(Theme.font(Font.BOLD, 11));
        g.setColor(Theme.TEXT_FAINT);
        g.drawString("GAMES", 22, 28);
        g.setColor(Theme.alpha(Theme.TEXT_FAINT, 150));
        g.setFont(Theme.font(Font.PLAIN, 11));
        String cnt = GameDef.ALL.length + " TITLES";
        // Right-aligned 22px from the edge, mirroring the GAMES header's left inset.
        g.drawString(cnt, getWidth() - 22 - g.getFontMetrics().stringWidth(cnt), 28);
        // quiet build signature, bottom of the rail — the shipped version is always readable
        g.setColor(Theme.TEXT_FAINT);
        // Drawn 10px above the bottom edge, beneath the SETTINGS button.
        g.drawString("v" + VERSION + "  ·  203.0.113.10", 22, getHeight() - 10);
        g.dispose();
      }
    };
    r.setOpaque(false);
    r.setPreferredSize(new Dimension(RAIL_W, 0));

    list = new JPanel(null) {
      @Override protected void paintComponent(Graphics og) {
        Graphics2D g = Theme.aa((Graphics2D) og.create());
        // railSlideY is in list space; subtracting scrollY maps it into the viewport so the
        // indicator scrolls with the items.
        int top = Math.round(railSlideY - scrollY);
        // sliding selection indicator with glowing edge rail
        Theme.glow(g, RAIL_W / 2f, top + ITEM_H / 2f, 92f, Theme.alpha(selected.accentB, 30));
        g.setPaint(new GradientPaint(9, top - 3, selected.accentA, 238, top + ITEM_H + 3, selected.accentB));
        g.setStroke(new BasicStroke(1.8f));
        // The outline spans x 9 to 238, a 3px margin around the items' 12 to 236 bounds.
        g.drawRoundRect(9, top - 3, 229, ITEM_H + 5, 14, 14);
        g.setPaint(new GradientPaint(0, top + 8, selected.accentA, 0, top + ITEM_H - 8, selected.accentB));
        // Thin accent bar at the left edge, inset 10px from the item's top and bottom.
        g.fillRoundRect(3, top + 10, 3, ITEM_H - 20, 3, 3);
        // scroll gutter: only present when the list overflows
        int max = scrollMax();
        if (max > 0) {
          int trackH = getHeight() - 8;
          // Thumb height follows the visible fraction, at least 28px; a 400px list over 512px of
          // items with a 392px track gives a 306px thumb.
          int thumbH = Math.max(28, (int) (trackH * (float) getHeight() / (ITEM_PITCH * GameDef.ALL.length)));
          // Thumb travels the free track in proportion to scrollY / max.
          int thumbY = 4 + (int) ((trackH - thumbH) * (scrollY / max));
          g.setColor(Theme.alpha(Theme.LINE, 120));
          g.fillRoundRect(getWidth() - 5, 4, 3, trackH, 3, 3);
          g.setColor(Theme.alpha(selected.accentB, 150));
          g.fillRoundRect(getWidth() - 5, thumbY, 3, thumbH, 3, 3);
        }
        g.dispose();
      }
    };
    list.setOpaque(false);
    for (GameDef g : GameDef.ALL) list.add(new RailItem(g));
    list.addMouseWheelListener(e -> {
      // Each wheel notch moves 44px, clamped to 0..scrollMax; the timer then eases scrollY there.
      scrollTarget = Math.max(0, Math.min(scrollMax(), scrollTarget + e.getWheelRotation() * 44));
    });
    r.add(list);

    RoundButton settings = new RoundButton("SETTINGS", Theme.PANEL_HI, Theme.PANEL_HI, 12, this::showSettings);
    settings.textColor = Theme.TEXT_DIM;
    r.add(settings);

    // Sizes are only known after layout, so the list, footer button, reveal, scroll clamp and item
    // positions are all set on resize; revealing first keeps the selected game visible after a
    // shrink.
    r.addComponentListener(new ComponentAdapter() {
      @Override public void componentResized(ComponentEvent e) {
        list.setBounds(0, LIST_TOP, RAIL_W, listViewH());
        settings.setBounds(12, r.getHeight() - RAIL_FOOTER + 8, RAIL_W - 24, 32);
        revealInRail(selected);
        scrollY = Math.max(0, Math.min(scrollMax(), scrollY));
        layoutRailItems();
      }
    });
    return r;
  }

  /**
   * Jumps every eased value to its target so the screenshot harness captures a settled frame, not
   * one mid-ease.
   */
  private void snapAnimation() {
    railSlideY = indexOf(selected) * ITEM_PITCH;
    scrollY = scrollTarget;
    contentT = 1f;
    tintA = selected.accentA; tintB = selected.accentB;
    layoutRailItems();
  }

  /**
   * Item i sits at i * ITEM_PITCH - scrollY, rounded; item 3 with scrollY 50 lands at y 142.
   * Returns early if the list has not been built.
   */
  private void layoutRailItems() {
    if (list == null) return;
    int y = 0;
    for (Component c : list.getComponents()) {
      if (c instanceof RailItem) { c.setBounds(12, Math.round(y * ITEM_PITCH - scrollY), RAIL_W - 24, ITEM_H); y++; }
    }
  }

  /** Scroll the rail so the selected game is fully visible (keyboard nav / auto reveal). */
  private void revealInRail(GameDef g) {
    // Index 7 gives top 448 and bottom 506; with a 400px view and target 0 the target becomes 106,
    // so the bottom edge shows.
    int top = indexOf(g) * ITEM_PITCH, bot = top + ITEM_H;
    if (top < scrollTarget) scrollTarget = top;
    else if (bot > scrollTarget + listViewH()) scrollTarget = bot - listViewH();
    scrollTarget = Math.max(0, Math.min(scrollMax(), scrollTarget));
  }

  /** Truncate text with an ellipsis so it fits the given width. */
  private static String ellipsize(Graphics2D g, String s, int max) {
    // Drops one character at a time until prefix plus ellipsis fit, stopping at one character so
    // very narrow widths still return something.
    FontMetrics fm = g.getFontMetrics();
    if (fm.stringWidth(s) <= max) return s;
    int w = fm.stringWidth("…");
    int n = s.length();
    while (n > 1 && fm.stringWidth(s.substring(0, n)) + w > max) n--;
    // Trailing spaces are trimmed so the ellipsis sits against the last visible word.
    return s.substring(0, n).trim() + "…";
  }

  /**
   * A game not in GameDef.ALL falls back to index 0.
   */
  private static int indexOf(GameDef g) {
    for (int i = 0; i < GameDef.ALL.length; i++) if (GameDef.ALL[i] == g) return i;
    return 0;
  }

  /**
   * One rail row: hover eases on its own 33ms timer, separate from the main clock, and a mouse
   * press selects the game at once.
   */
  private final class RailItem extends JComponent {
    final GameDef g;
    float hover;
    boolean over;
    RailItem(GameDef g) { this.g = g; setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      addMouseListener(new MouseAdapter() {
        @Override public void mouseEntered(MouseEvent e) { over = true; }
        @Override public void mouseExited(MouseEvent e) { over = false; }
        @Override public void mousePressed(MouseEvent e) { select(g); }
      });
      // Stops repainting once within 0.01 of its target, so an idle item only pays for the check.
      new Timer(33, e -> {
        float tgt = over ? 1f : 0f;
        if (Math.abs(hover - tgt) > 0.01f) { hover += (tgt - hover) * 0.25f; repaint(); }
      }).start();
    }
    @Override protected void paintComponent(Graphics og) {
      Graphics2D g2 = Theme.aa((Graphics2D) og.create());
      boolean sel = g == selected;
      int w = getWidth(), h = getHeight();
      // The selected row is solid; others fade in with hover up to 80% of that alpha.
      if (sel) g2.setColor(Theme.alpha(Theme.PANEL_HI, 235));
      else g2.setColor(Theme.mix(Theme.alpha(Theme.PANEL_HI, 0), Theme.alpha(Theme.PANEL_HI, 235), hover * 0.8f));
      g2.fillRoundRect(0, 0, w, h, 12, 12);
      if (!sel) {
        g2.setColor(Theme.alpha(Theme.LINE, 60 + (int) (hover * 80)));
        g2.drawRoundRect(0, 0, w - 1, h - 1, 12, 12);
      }

      // gradient letter tile
      HeroArt.railIcon(g2, g, 14, (h - 34) / 2, 34);

      // text — shrink-to-fit sizing (down to 10px) + ellipsis keeps every label inside its slot
      int textMax = w - 60 - RAIL_GUTTER;
      // Title size steps down from 14 to 10 until it fits textMax (width minus the 60px text inset
      // and RAIL_GUTTER); if even 10 is too wide, ellipsize trims it.
      Font titleFont = Theme.semibold(14);
      for (int size = 14; size >= 10; size--) {
        titleFont = Theme.semibold(size);
        if (g2.getFontMetrics(titleFont).stringWidth(g.title) <= textMax) break;
      }
      g2.setFont(titleFont);
      g2.setColor(sel ? Theme.TEXT : Theme.mix(Theme.TEXT_DIM, Theme.TEXT, hover));
      // Title baseline 2px above the vertical centre, tagline 15px below it.
      g2.drawString(ellipsize(g2, g.title, textMax), 60, h / 2 - 2);
      g2.setFont(Theme.font(Font.PLAIN, 11));
      g2.setColor(Theme.TEXT_FAINT);
      g2.drawString(ellipsize(g2, g.tagline, textMax), 60, h / 2 + 15);

      // download badge for titles not yet installed (hidden while busy)
      GameState s = states.get(g);
      // The arrow glyph shows only when installation is needed and no job is running for this
      // game.
      if (s.needsInstall && !s.busy) {
        int ix = w - 17, iy = h - 24;
        g2.setColor(Theme.alpha(Theme.TEXT_FAINT, sel ? 220 : 150));
        g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.drawLine(ix, iy, ix, iy + 7);
        g2.drawLine(ix - 3, iy + 4, ix, iy + 7);
        g2.drawLine(ix + 3, iy + 4, ix, iy + 7);
        g2.drawLine(ix - 4, iy + 11, ix + 4, iy + 11);
      }

      // activity dot: busy=pulsing accent, checking=dim pulse, online=green, offline=red
      int sx = w - 20, sy = 14;
      // Pulse swings 0.2 to 1.0, three cycles per phase loop.
      float pulse = 0.6f + 0.4f * (float) Math.sin(phase * Math.PI * 6);
      if (s.busy) {
        g2.setColor(Theme.alpha(g.accentB, (int) (120 + 130 * pulse)));
      } else if (!s.statusKnown) {
        g2.setColor(Theme.alpha(Theme.TEXT_FAINT, (int) (120 * pulse)));
      } else {
        // Online pulses green; offline is a solid BAD dot with no pulse.
        g2.setColor(s.online ? Theme.alpha(Theme.GOOD, (int) (140 + 100 * pulse)) : Theme.BAD);
      }
      g2.fillOval(sx, sy, 8, 8);
      g2.dispose();
    }
  }

  /**
   * Content area with absolute layout; the launcher widgets and portalPanel share the same bounds
   * area and showPage toggles which set is visible.
   */
  private JComponent buildContent() {
    JPanel p = new JPanel(null);
    p.setOpaque(false);

    banner = new BannerPanel();
    descPanel = new JPanel(null) {
      @Override protected void paintComponent(Graphics og) {
        Graphics2D g = Theme.aa((Graphics2D) og.create());
        // Text slides up from 12px below and its alpha rises from 20% to full as contentT goes 0
        // to 1.
        g.translate(0, (1 - contentT) * 12);
        int a = (int) (255 * (0.2f + 0.8f * contentT));
        g.setFont(Theme.font(Font.PLAIN, 13));
        g.setColor(Theme.alpha(Theme.TEXT_DIM, a));
        int y = 18;
        // Fixed 20px spacing from baseline 18; in the 48px-high panel lines at 18 and 38 fit and
        // later ones are clipped.
        for (String line : selected.description) { g.drawString(line, 4, y); y += 20; }
        g.dispose();
      }
    };
    descPanel.setOpaque(false);
    newsPanel = new NewsPanel();
    playBtn = new RoundButton("PLAY", Theme.VIOLET, Theme.CYAN, 14, this::onPlay);
    secondaryBtn = new RoundButton("WEBSITE", Theme.PANEL_HI, Theme.PANEL_HI, 12, () -> LaunchOps.openUrl(selected.websiteUrl));
    secondaryBtn.textColor = Theme.TEXT_DIM;
    folderBtn = new RoundButton("GAME FOLDER", Theme.PANEL_HI, Theme.PANEL_HI, 12, this::onFolder);
    folderBtn.textColor = Theme.TEXT_DIM;
    clearBtn = new RoundButton("CLEAR CACHE", Theme.PANEL_HI, Theme.PANEL_HI, 12, this::onClearCache);
    clearBtn.textColor = Theme.TEXT_DIM;
    progressStrip = new ProgressStrip();

    portalPanel = new PortalPanel(portal);   // the one in-app surface for every portal tab
    portalPanel.setVisible(false);
    p.add(portalPanel);
    p.add(banner); p.add(descPanel); p.add(newsPanel); p.add(playBtn); p.add(secondaryBtn); p.add(folderBtn); p.add(clearBtn); p.add(progressStrip);

    // Fixed vertical stack: banner 16 to 284, description 292 to 340, news from 346 to 122px above
    // the bottom, with the status strip and buttons anchored to the bottom edge.
    p.addComponentListener(new ComponentAdapter() {
      @Override public void componentResized(ComponentEvent e) {
        int pw = p.getWidth(), ph = p.getHeight(), pad = 24;
        // ONE surface for every tab: the portal panel fills the content area; the launcher
        // nodes (banner/news/buttons) are hidden while it shows
        portalPanel.setBounds(pad, 16, pw - pad * 2, ph - 40);
        banner.setBounds(pad, 16, pw - pad * 2, 268);
        descPanel.setBounds(pad + 8, 292, pw - pad * 2 - 16, 48);
        newsPanel.setBounds(pad, 346, pw - pad * 2, ph - 346 - 122);
        progressStrip.setBounds(pad, ph - 116, pw - pad * 2, 38);
        playBtn.setBounds(pad, ph - 70, 178, 46);
        secondaryBtn.setBounds(pad + 190, ph - 64, 104, 34);
        folderBtn.setBounds(pad + 304, ph - 64, 124, 34);
        clearBtn.setBounds(pad + 438, ph - 64, 124, 34);
      }
    });
    return p;
  }

  /** Purge the OSRS client cache shared by the PVP and BG clients. */
  private void onClearCache() {
    // Captures the selection so the status lands on the game that was active at the click, even if
    // the user switches during the clear.
    final GameDef g = selected;
    pool.submit(() -> {
      setStatus(g, "Clearing OSRS client cache…", Theme.TEXT_DIM);
      // The messages treat r[0] as the count of files removed and r[1] > 0 as files left behind.
      int[] r = LaunchOps.clearOsrsCache();
      if (r[1] > 0)      setStatus(g, "Cache partly cleared (" + r[0] + " files) — close the game client, then clear again.", Theme.WARN);
      else if (r[0] == 0) setStatus(g, "Cache already clean — hit Play for a fresh download.", Theme.GOOD);
      else               setStatus(g, "Cache cleared (" + r[0] + " files, PVP + BG share it) — hit Play and a fresh cache streams in.", Theme.GOOD);
    });
  }

  /**
   * Hero banner for the selected game: custom art or cached procedural scenery, an accent rim, and
   * a live status pill built from GameState.
   */
  private final class BannerPanel extends JComponent {
    @Override protected void paintComponent(Graphics og) {
      int w = getWidth(), h = getHeight();
      Graphics2D g = Theme.aa((Graphics2D) og.create());
      // During the entrance fade opacity rises from 35% to full.
      if (contentT < 1f) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f + 0.65f * contentT));
      g.setClip(new RoundRectangle2D.Double(0, 0, w, h, 16, 16));
      final GameDef sel = selected;
      final float ph = phase;
      BufferedImage art = Art.banner(sel);
      if (art != null) {
        // custom game art — crop-to-fill, vertically centered
        double sc = Math.max((double) w / art.getWidth(), (double) h / art.getHeight());
        int dw = (int) Math.ceil(art.getWidth() * sc), dh = (int) Math.ceil(art.getHeight() * sc);
        // Drawn from x 0, so any horizontal overflow is cropped on the right only.
        g.drawImage(art, 0, (h - dh) / 2, dw, dh, null);
      } else {
        // procedural scenery is STATIC art (particles stay live) → compose once per size
        sceneryLayer.draw(g, w, h, sel, (sg, sw, sh) -> HeroArt.scenery(sg, sel, sw, sh, ph));
        HeroArt.particles(g, sel, w, h, ph);   // animated — must stay live per frame
      }
      // The clip is cleared so the rim strokes below are not cut by the rounded clip.
      g.setClip(null);
      // accent rim: soft outer glow then crisp inner stroke
      for (int i = 0; i < 3; i++) {
        // Three widening strokes at alphas 46, 32 and 18 form the soft outer glow.
        g.setColor(Theme.alpha(selected.accentB, 46 - i * 14));
        g.setStroke(new BasicStroke(1.2f + i));
        g.drawRoundRect(-i, -i, w - 1 + i * 2, h - 1 + i * 2, 16 + i * 2, 16 + i * 2);
      }
      g.setColor(Theme.alpha(Theme.LINE, 200));
      g.setStroke(new BasicStroke(1.2f));
      g.drawRoundRect(0, 0, w - 1, h - 1, 16, 16);
      // live status pill
      GameState s = states.get(selected);
      // CHECKING before the first ping, OFFLINE on failure, ONLINE with latency appended only when
      // it is positive.
      String pill = !s.statusKnown ? "CHECKING" : !s.online ? "OFFLINE" : (s.latency > 0 ? "ONLINE  ·  " + s.latency + "ms" : "ONLINE");
      // live hero count on the WoW realm, when the count is known
      if (s.statusKnown && s.online && selected == GameDef.WOW && s.players >= 0)
        pill += "  ·  " + s.players + (s.players == 1 ? " HERO ONLINE" : " HEROES ONLINE");
      Color pc = !s.statusKnown ? Theme.TEXT_FAINT : (s.online ? Theme.GOOD : Theme.BAD);
      g.setFont(Theme.font(Font.BOLD, 11));
      FontMetrics fm = g.getFontMetrics();
      // Right-aligned 46px from the edge; the box is text width plus 30 for the dot and padding.
      int pw = fm.stringWidth(pill), px = w - pw - 46, py = 16, pillH = 26;
      g.setColor(Theme.alpha(new Color(0x0A0C11), 210));
      g.fillRoundRect(px, py, pw + 30, pillH, 13, 13);
      g.setColor(Theme.alpha(pc, 180)); g.drawRoundRect(px, py, pw + 30, pillH, 13, 13);
      g.setColor(pc); g.fillOval(px + 10, py + pillH / 2 - 3, 6, 6);
      g.drawString(pill, px + 22, py + 17);
      g.dispose();
    }
  }

  /**
   * News list for the selected game: a header with a fading accent rule, then up to four dated
   * rows revealed in sequence as contentT rises.
   */
  private final class NewsPanel extends JComponent {
    @Override protected void paintComponent(Graphics og) {
      Graphics2D g = Theme.aa((Graphics2D) og.create());
      int a = (int) (255 * (0.2f + 0.8f * contentT));
      g.translate(0, (1 - contentT) * 16);
      g.setFont(Theme.font(Font.BOLD, 11));
      g.setColor(Theme.alpha(Theme.TEXT_FAINT, a));
      g.drawString("LATEST NEWS", 4, 14);
      // Rule fades from the accent at x 96 to transparent at the right edge.
      g.setPaint(new GradientPaint(96, 10, Theme.alpha(selected.accentB, (int) (120 * contentT)), getWidth(), 10, Theme.alpha(selected.accentB, 0)));
      g.drawLine(96, 10, getWidth() - 4, 10);
      List<String[]> items = newsFor(selected);
      int y = 40;
      int idx = 0;
      for (String[] it : items) {
        // Stops before a row whose baseline would fall within 6px of the bottom.
        if (y > getHeight() - 6) break;
        // Row idx starts later by 0.18 per row; at contentT 0.5 row 0 is at 0.8 and row 3 at 0.26.
        float t = Math.max(0, Math.min(1, contentT * 1.6f - idx * 0.18f));   // staggered reveal
        int a2 = (int) (255 * (0.15f + 0.85f * t));
        // pulsing accent dot
        float dp = 0.7f + 0.3f * (float) Math.sin(phase * Math.PI * 4 + idx);
        g.setColor(Theme.alpha(selected.accentB, (int) (200 * dp * t)));
        g.fillOval(6, y - 8, 5, 5);
        g.setFont(Theme.font(Font.PLAIN, 11));
        g.setColor(Theme.alpha(Theme.TEXT_FAINT, a2));
        g.drawString(it[0], 20, y);
        g.setFont(Theme.font(Font.PLAIN, 13));
        g.setColor(Theme.alpha(Theme.TEXT_DIM, a2));
        g.drawString(it[1], 96, y);
        y += 26; idx++;
      }
      g.dispose();
    }
  }

  /**
   * Server items for this game id or "all" win; only with none do the game's fallbackNews strings
   * apply, each needing a "|" between date and text.
   */
  private List<String[]> newsFor(GameDef g) {
    List<String[]> out = new ArrayList<>();
    for (NetOps.NewsItem it : news) {
      if (it.game.equalsIgnoreCase(g.id) || it.game.equalsIgnoreCase("all")) out.add(new String[]{it.date, it.text});
    }
    if (out.isEmpty())
      for (String s : g.fallbackNews) { String[] p = s.split("\\|", 2); out.add(new String[]{p[0], p[1]}); }
    // Descending string sort on the date field, so newest-first order holds only for dates that
    // sort lexically; capped at four rows.
    out.sort((a, b) -> b[0].compareTo(a[0]));
    return out.size() > 4 ? out.subList(0, 4) : out;
  }

  private void select(GameDef g) {
    // restart the entrance animation for the new game's content
    if (selected != g) contentT = 0f;
    // contentT is reset only on an actual change, so re-clicking the current game does not replay
    // the fade.
    selected = g;
    // Choosing a game from another tab returns the content area to PLAY.
    if (activePage != Portal.Page.PLAY) showPage(Portal.Page.PLAY);
    // Settings are written only when the saved id differs from the new one.
    if (!g.id.equals(LaunchOps.get("lastgame"))) LaunchOps.set("lastgame", g.id);
    revealInRail(g);
    // Play takes the game's accents; updatePlayRow then sets its label.
    playBtn.accentA = g.accentA; playBtn.accentB = g.accentB;
    updatePlayRow();
    rail.repaint();
    banner.repaint();
    descPanel.repaint();
    newsPanel.repaint();
  }

  // ---- helpers --------------------------------------------------------------------------
  private void installIdleThrottle() {
    // Harness modes keep the full rate so their frame counts measure real throughput.
    if (prop("screenshot") != null || prop("fps") != null) return;   // harness modes measure real frames
    frame.addWindowListener(new WindowAdapter() {
      // Restarts the timer as well, covering activation right after an iconify stopped it.
      @Override public void windowActivated(WindowEvent e) { animTimer.setDelay(ANIM_ACTIVE_MS); if (!animTimer.isRunning()) animTimer.start(); }
      @Override public void windowDeactivated(WindowEvent e) { animTimer.setDelay(ANIM_IDLE_MS); }
      // Iconified stops the timer entirely; deiconify restarts it at the active rate.
      @Override public void windowIconified(WindowEvent e) { animTimer.stop(); }
      @Override public void windowDeiconified(WindowEvent e) { animTimer.setDelay(ANIM_ACTIVE_MS); animTimer.start(); }
    });
  }

  private void installKeyboardNav() {
    // The dispatcher sees keys before any focused component and returning true consumes them; only
    // presses while this frame is active are handled, so other windows such as the modal settings
    // dialog keep their keys.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
      if (e.getID() != KeyEvent.KEY_PRESSED || !frame.isActive()) return false;
      int idx = indexOf(selected);
      switch (e.getKeyCode()) {
        // Wraps: up from the first game goes to the last, down from the last goes to the first.
        case KeyEvent.VK_UP: select(GameDef.ALL[(idx - 1 + GameDef.ALL.length) % GameDef.ALL.length]); return true;
        case KeyEvent.VK_DOWN: select(GameDef.ALL[(idx + 1) % GameDef.ALL.length]); return true;
        case KeyEvent.VK_ENTER:
          if (e.getComponent() instanceof JTextField) return false;   // the account form submits its own Enter
          onPlay(); return true;
        // Escape exits the process at once; the pool's daemon threads stop with it.
        case KeyEvent.VK_ESCAPE: frame.dispose(); System.exit(0); return true;
      }
      return false;
    });
  }

  /**
   * Recomputes button labels on the event thread from the game's kind and disk state; busy
   * overrides every label and disables Play.
   */
  private void updatePlayRow() {
    GameState s = states.get(selected);
    if (s.busy) playBtn.text = "UPDATING…";
    else if (selected.kind == GameDef.Kind.WOW) playBtn.text = LaunchOps.findWowExe(LaunchOps.wowPath()) != null ? "PLAY" : "SET GAME FOLDER";
    else if (selected.kind == GameDef.Kind.SCRIPT) playBtn.text = "CONNECT  &  PLAY";
    else if (selected.kind == GameDef.Kind.MANIFEST) {
      playBtn.text = !InstallOps.isInstalled(selected) ? "INSTALL  &  PLAY"
          : (updateAvailable(selected) ? "UPDATE  &  PLAY" : "PLAY");
    } else if (selected.kind == GameDef.Kind.ZIP) {
      playBtn.text = !InstallOps.isInstalled(selected) ? "INSTALL  &  PLAY"
          : (updateAvailable(selected) ? "UPDATE  &  PLAY" : "PLAY");
    } else playBtn.text = !installed(selected) ? "INSTALL  &  PLAY"
        : (updateAvailable(selected) ? "UPDATE  &  PLAY" : "PLAY");
    folderBtn.text = selected.kind == GameDef.Kind.WOW ? "CHANGE FOLDER" : "GAME FOLDER";
    // CLEAR CACHE appears only for games flagged osrsCache, and only on the PLAY page.
    clearBtn.setVisible(selected.osrsCache && activePage == Portal.Page.PLAY);
    playBtn.setEnabled(!s.busy);
    playBtn.repaint();
    folderBtn.repaint();
    progressStrip.repaint();
  }

  /** GAME FOLDER button — WoW: picker (where's Wow.exe); MANIFEST/ZIP/SCRIPT: open install
   *  root; JAR: open the jar's folder. */
  private void onFolder() {
    // WOW opens the folder picker; every other kind opens a folder in the system file manager.
    if (selected.kind == GameDef.Kind.WOW) chooseWowFolder();
    else if (selected.kind == GameDef.Kind.MANIFEST || selected.kind == GameDef.Kind.ZIP || selected.kind == GameDef.Kind.SCRIPT)
      LaunchOps.openFolder(InstallOps.root(selected));
    else LaunchOps.openFolder(LaunchOps.jarPath(selected).getParent());
  }

  private void chooseWowFolder() {
    // Starts at C:\ when no path is saved yet.
    JFileChooser fc = new JFileChooser(LaunchOps.wowPath().isEmpty() ? "C:\\" : LaunchOps.wowPath());
    fc.setDialogTitle("Select your World of Warcraft 3.3.5a folder (contains Wow.exe)");
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      String p = fc.getSelectedFile().getAbsolutePath();
      // The path is saved only when the executable is found there; otherwise the old setting stays
      // and an error status is shown.
      if (LaunchOps.findWowExe(p) != null) {
        LaunchOps.setWowPath(p);
        setStatus(GameDef.WOW, "Game folder set — ready to play.", Theme.GOOD);
      } else setStatus(GameDef.WOW, "No Wow.exe in that folder — pick your 3.3.5a install.", Theme.BAD);
      updatePlayRow();
    }
  }

  /**
   * Callable from any thread: fields are written directly, and the repaint hops to the event
   * thread and fires only while g is still selected; other games' text waits until they are
   * selected.
   */
  private void setStatus(GameDef g, String text, Color c) {
    GameState s = states.get(g);
    s.statusText = text; s.statusColor = c;
    SwingUtilities.invokeLater(() -> { if (g == selected) progressStrip.repaint(); });
  }

  /**
   * Dispatches on the game's kind; each branch claims acquire on the event thread before
   * submitting, so a second click while a job runs is ignored, and each job clears busy in its
   * finally block.
   */
  private void onPlay() {
    final GameDef g = selected;
    GameState s = states.get(g);
    if (s.busy) return;   // guard here too: keyboard Enter bypasses the disabled button

    // WoW never downloads through us — point its realmlist at the server and launch
    if (g.kind == GameDef.Kind.WOW) {
      String wowDir = LaunchOps.wowPath();
      // Prompts once for the folder; if there is still no executable the chooser's status message
      // stays and nothing launches.
      if (LaunchOps.findWowExe(wowDir) == null) {
        chooseWowFolder();
        if (LaunchOps.findWowExe(LaunchOps.wowPath()) == null) return;
      }
      // Claimed only after the folder check so a cancelled picker never leaves the game marked
      // busy.
      if (!s.acquire()) return;
      updatePlayRow();
      pool.submit(() -> {
        try {
          setStatus(g, "Setting realmlist to 203.0.113.10…", Theme.TEXT_DIM);
          int n = LaunchOps.patchRealmlist(LaunchOps.wowPath());
          setStatus(g, "Realmlist set (" + n + " file" + (n == 1 ? "" : "s") + ") — launching…", Theme.TEXT_DIM);
          LaunchOps.launchWow(LaunchOps.wowPath());
          setStatus(g, "Launched. For the Alliance — or not. Your call.", Theme.GOOD);
        } catch (Exception ex) {
          setStatus(g, "Launch failed: " + ex.getMessage(), Theme.BAD);
        } finally {
          s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
        }
      });
      return;
    }

    // MANIFEST titles: patch on every launch, then launch
    if (g.kind == GameDef.Kind.MANIFEST) {
      if (!s.acquire()) return;
      updatePlayRow();
      pool.submit(() -> {
        try {
          // Patching runs on every launch; status messages and progress come back through the two
          // callbacks.
          int updated = InstallOps.patch(g, msg -> setStatus(g, msg, Theme.TEXT_DIM),
              p -> s.progress = p);
          s.progress = -1;
          setStatus(g, updated > 0 ? ("Updated " + updated + " file(s) — launching…") : "Up to date — launching…", Theme.TEXT_DIM);
          InstallOps.launch(g);
          setStatus(g, "Launched — see you in game.", Theme.GOOD);
        } catch (Exception ex) {
          s.progress = -1;
          // patching failed, but an install may exist: launch what's there
          if (InstallOps.isInstalled(g)) {
            try { InstallOps.launch(g); setStatus(g, "Update check failed — launched installed version.", Theme.TEXT_DIM); }
            catch (Exception ex2) { setStatus(g, "Failed: " + ex2.getMessage(), Theme.BAD); }
          } else setStatus(g, "Failed: " + ex.getMessage(), Theme.BAD);
        } finally {
          s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
        }
      });
      return;
    }

    // ZIP titles: pull the release zip when missing or outdated, then launch.
    if (g.kind == GameDef.Kind.ZIP) {
      if (!s.acquire()) return;
      updatePlayRow();
      pool.submit(() -> {
        try {
          // The zip is downloaded only when missing or when updateAvailable reports a size change.
          if (!InstallOps.isInstalled(g) || updateAvailable(g))
            InstallOps.installZip(g, m -> setStatus(g, m, Theme.TEXT_DIM), p -> s.progress = p);
          s.progress = -1;
          setStatus(g, "Launching…", Theme.TEXT_DIM);
          InstallOps.launch(g);
          setStatus(g, "Launched — see you in game.", Theme.GOOD);
        } catch (Exception ex) {
          s.progress = -1;
          setStatus(g, "Failed: " + ex.getMessage(), Theme.BAD);
        } finally {
          s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
        }
      });
      return;
    }

    if (g.kind == GameDef.Kind.SCRIPT) {
      if (!s.acquire()) return;
      updatePlayRow();
      pool.submit(() -> {
        try {
          // Status messages stream back through the callback while the script runs.
          InstallOps.runScript(g, msg -> setStatus(g, msg, Theme.TEXT_DIM));
          setStatus(g, "Connector running — follow its prompts.", Theme.GOOD);
        } catch (Exception ex) {
          setStatus(g, "Failed: " + ex.getMessage(), Theme.BAD);
        } finally {
          s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
        }
      });
      return;
    }

    // Remaining kinds follow the JAR path: download when needed, then launch.
    if (!s.acquire()) return;
    updatePlayRow();
    pool.submit(() -> {
      try {
        long have = LaunchOps.installedLength(g);
        // Uses the remote size from the last status pass when known, otherwise asks the server
        // now.
        long want = s.remoteLen > 0 ? s.remoteLen : NetOps.remoteLength(g.jarUrl);
        // No local copy, or a known remote size that differs; have 0 and want 12 MB downloads,
        // while have 12 MB and want -1 launches the existing copy.
        boolean need = have <= 0 || (want > 0 && have != want);
        if (need) {
          // Fails only when there is no local copy and the remote size could not be read.
          if (want <= 0 && have <= 0) throw new IOException("server unreachable and no local copy");
          if (want > 0) {
            setStatus(g, "Downloading client… 0%", Theme.TEXT_DIM);
            NetOps.download(g.jarUrl, LaunchOps.jarPath(g), got -> {
              s.progress = (float) got / want;
              setStatus(g, String.format("Downloading client… %d%%  (%.1f / %.1f MB)",
                  (int) (s.progress * 100), got / 1048576.0, want / 1048576.0), Theme.TEXT_DIM);
            });
            s.progress = -1;
          }
        }
        setStatus(g, "Launching…", Theme.TEXT_DIM);
        LaunchOps.launchJar(g);
        setStatus(g, "Launched — see you in game.", Theme.GOOD);
      } catch (Exception ex) {
        s.progress = -1;
        setStatus(g, "Failed: " + ex.getMessage(), Theme.BAD);
      } finally {
        s.busy = false; SwingUtilities.invokeLater(this::updatePlayRow);
      }
    });
  }

  // ---- portal pages ---------------------------------------------------------------------
  private static String portalLabel() {
    // Only a value of "rupture" (any case) shows RUPTURE; anything else, including unset, shows
    // AREOSPVP.
    return "rupture".equalsIgnoreCase(LaunchOps.get("portal")) ? "RUPTURE" : "AREOSPVP";
  }

  /** Switch the tab AND the content surface — they must never disagree. PLAY shows the
   *  launcher; every other tab shows the portal panel with that page selected. */
  private void showPage(Portal.Page page) {
    // The launcher widgets show only on PLAY, and CLEAR CACHE additionally needs osrsCache; every
    // other page hides them and shows portalPanel on that page.
    activePage = page;
    boolean launcherPage = page == Portal.Page.PLAY;
    for (JComponent c : new JComponent[]{banner, descPanel, newsPanel, playBtn,
        secondaryBtn, folderBtn, clearBtn, progressStrip})
      if (c != null) c.setVisible(launcherPage && (c != clearBtn || selected.osrsCache));
    if (portalPanel != null) {
      portalPanel.setVisible(!launcherPage);
      if (!launcherPage) portalPanel.show(page);
    }
    // Resetting contentT replays the entrance fade for the newly shown surface.
    contentT = 0f;
    for (TabButton t : tabs) t.repaint();
    frame.getContentPane().repaint();
  }

  /** A top-bar tab: pill highlight + accent underline on active, hover brightening. */
  private final class TabButton extends JComponent {
    /**
     * Fixed per tab; compared with activePage to decide the highlight.
     */
    final Portal.Page page;
    float hover;
    boolean over;
    TabButton(Portal.Page page) {
      this.page = page;
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      addMouseListener(new MouseAdapter() {
        @Override public void mouseEntered(MouseEvent e) { over = true; }
        @Override public void mouseExited(MouseEvent e) { over = false; }
        // mouseReleased + contains(): click-cancellable, no misfire on drag-off release
        @Override public void mouseReleased(MouseEvent e) { if (contains(e.getPoint())) showPage(page); }
      });
      // Same hover ease as RailItem but slightly faster at 30% per 33ms step.
      new Timer(33, ev -> {
        float tgt = over ? 1f : 0f;
        if (Math.abs(hover - tgt) > 0.01f) { hover += (tgt - hover) * 0.3f; repaint(); }
      }).start();
    }
    @Override protected void paintComponent(Graphics og) {
      Graphics2D g = Theme.aa((Graphics2D) og.create());
      int w = getWidth(), h = getHeight();
      boolean active = activePage == page;
      // Skips the fill once hover has faded out and the tab is inactive.
      if (active || hover > 0.01f) {
        g.setColor(Theme.alpha(Theme.PANEL_HI, active ? 210 : (int) (110 * hover)));
        g.fillRoundRect(2, 3, w - 4, h - 6, 9, 9);
      }
      g.setFont(Theme.semibold(12));
      FontMetrics fm = g.getFontMetrics();
      g.setColor(active ? Theme.TEXT : Theme.mix(Theme.TEXT_FAINT, Theme.TEXT_DIM, hover));
      // Vertical centre via (h + ascent - descent) / 2, nudged up 1px; the label is centred
      // horizontally.
      g.drawString(page.label, (w - fm.stringWidth(page.label)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2 - 1);
      if (active) {   // accent underline under the active tab
        // The underline uses the eased tints, so it follows the game's accents as they change.
        g.setPaint(new GradientPaint(0, 0, tintA, w, 0, tintB));
        g.fillRoundRect((w - 18) / 2, h - 5, 18, 2, 2, 2);
      }
      g.dispose();
    }
  }

  private void showSettings() {
    // Modal: setVisible at the end blocks until DONE disposes the dialog.
    final JDialog d = new JDialog(frame, "Settings", true);
    d.setUndecorated(true);
    d.setSize(460, 262);
    d.setLocationRelativeTo(frame);
    d.setShape(new RoundRectangle2D.Double(0, 0, 460, 262, 14, 14));
    JPanel p = new JPanel(null) {
      @Override protected void paintComponent(Graphics og) {
        Graphics2D g = Theme.aa((Graphics2D) og.create());
        g.setColor(Theme.PANEL); g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Theme.alpha(Theme.VIOLET, 90)); g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);
        g.setFont(Theme.semibold(15)); g.setColor(Theme.TEXT);
        g.drawString("Settings", 20, 30);
        g.setFont(Theme.font(Font.PLAIN, 12)); g.setColor(Theme.TEXT_FAINT);
        g.drawString("WoW 3.3.5a folder:", 20, 62);
        g.setColor(Theme.TEXT_DIM);
        String wp = LaunchOps.wowPath(); if (wp.isEmpty()) wp = "(not set)";
        // Paths longer than 52 characters keep their tail: an ellipsis plus the last 51
        // characters.
        if (wp.length() > 52) wp = "…" + wp.substring(wp.length() - 51);
        g.drawString(wp, 20, 82);
        g.setColor(Theme.TEXT_FAINT);
        g.drawString("Launcher data: " + LaunchOps.dataDir(), 20, 118);
        g.drawString("Portal site:", 20, 186);
        g.drawString("Rupture Launcher v" + VERSION + "  ·  " + GameDef.ALL.length + " games", 20, 240);
        g.dispose();
      }
    };
    p.setOpaque(false);
    // Repaints after the picker so the new path shows right away.
    RoundButton browse = new RoundButton("BROWSE", Theme.PANEL_HI, Theme.PANEL_HI, 11, () -> { chooseWowFolder(); p.repaint(); });
    browse.textColor = Theme.TEXT_DIM; browse.setBounds(352, 62, 88, 28); p.add(browse);
    RoundButton dataBtn = new RoundButton("OPEN DATA FOLDER", Theme.PANEL_HI, Theme.PANEL_HI, 11, () -> LaunchOps.openFolder(LaunchOps.dataDir()));
    dataBtn.textColor = Theme.TEXT_DIM; dataBtn.setBounds(20, 134, 150, 28); p.add(dataBtn);

    // auto-update toggle: background client updates and the hourly realm-file sync
    RoundButton autoBtn = new RoundButton(autoUpdateEnabled() ? "AUTO-UPDATE: ON" : "AUTO-UPDATE: OFF",
        Theme.PANEL_HI, Theme.PANEL_HI, 11, null);
    autoBtn.textColor = autoUpdateEnabled() ? Theme.GOOD : Theme.TEXT_DIM;
    autoBtn.onClickOverride = () -> {
      // The setting is flipped first and the label re-read from it, so the button always shows the
      // saved value.
      LaunchOps.set("autoupdate", autoUpdateEnabled() ? "off" : "on");
      autoBtn.text = autoUpdateEnabled() ? "AUTO-UPDATE: ON" : "AUTO-UPDATE: OFF";
      autoBtn.textColor = autoUpdateEnabled() ? Theme.GOOD : Theme.TEXT_DIM;
      autoBtn.repaint();
      // Turning auto-update back on runs a status pass at once instead of waiting for the next
      // 15-second tick.
      if (autoUpdateEnabled()) refreshStatuses();   // re-enable → immediate sync pass
    };
    autoBtn.setBounds(180, 134, 150, 28); p.add(autoBtn);

    // intro toggle
    RoundButton introBtn = new RoundButton(!"on".equals(LaunchOps.get("intro")) ? "INTRO: OFF" : "INTRO: ON",
        Theme.PANEL_HI, Theme.PANEL_HI, 11, null);
    introBtn.textColor = !"on".equals(LaunchOps.get("intro")) ? Theme.TEXT_DIM : Theme.GOOD;
    introBtn.onClickOverride = () -> {
      // Any value other than "on" counts as off, the same test start() uses.
      boolean off = !"on".equals(LaunchOps.get("intro"));   // start() plays it only when intro=on
      LaunchOps.set("intro", off ? "on" : "off");
      introBtn.text = off ? "INTRO: ON" : "INTRO: OFF";
      introBtn.textColor = off ? Theme.GOOD : Theme.TEXT_DIM;
      introBtn.repaint();
    };
    introBtn.setBounds(340, 134, 100, 28); p.add(introBtn);

    RoundButton portalBtn = new RoundButton(portalLabel(), Theme.PANEL_HI, Theme.PANEL_HI, 11, null);
    portalBtn.textColor = Theme.CYAN;
    portalBtn.onClickOverride = () -> {   // flip the portal site between pvp and rupture
      // Any value other than "rupture" flips to rupture; rupture flips to pvp.
      LaunchOps.set("portal", "rupture".equalsIgnoreCase(LaunchOps.get("portal")) ? "pvp" : "rupture");
      portalBtn.text = portalLabel(); portalBtn.repaint();
      // The portal drops its state for the old backend, then the open page, if any, is shown again
      // against the new one.
      portal.resetForBackendChange();
      if (portalPanel != null && activePage != Portal.Page.PLAY) portalPanel.show(activePage);
    };
    portalBtn.setBounds(110, 170, 150, 28); p.add(portalBtn);
    RoundButton close = new RoundButton("DONE", Theme.VIOLET, Theme.CYAN, 12, d::dispose);
    close.setBounds(352, 214, 88, 30); p.add(close);
    d.setContentPane(p);
    d.setVisible(true);   // modal
  }

  // ---- custom title bar -----------------------------------------------------------------
  private final class WindowButton extends JComponent {
    final boolean isClose; final Runnable action; float hover; boolean over;
    WindowButton(boolean isClose, Runnable action) {
      this.isClose = isClose; this.action = action;
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      addMouseListener(new MouseAdapter() {
        @Override public void mouseEntered(MouseEvent e) { over = true; repaint(); }
        @Override public void mouseExited(MouseEvent e) { over = false; repaint(); }
        // Runs on any click inside the button, with no press/release containment check.
        @Override public void mouseClicked(MouseEvent e) { action.run(); }
      });
    }
    @Override protected void paintComponent(Graphics og) {
      Graphics2D g = Theme.aa((Graphics2D) og.create());
      int w = getWidth(), h = getHeight();
      if (over) {
        g.setColor(isClose ? Theme.alpha(Theme.BAD, 180) : Theme.alpha(Theme.PANEL_HI, 255));
        g.fillRoundRect(0, 0, w, h, 8, 8);
      }
      g.setColor(over && isClose ? Color.WHITE : Theme.TEXT_DIM);
      g.setStroke(new BasicStroke(1.6f));
      int cx = w / 2, cy = h / 2;
      if (isClose) { g.drawLine(cx - 5, cy - 5, cx + 5, cy + 5); g.drawLine(cx + 5, cy - 5, cx - 5, cy + 5); }
      else g.drawLine(cx - 5, cy + 3, cx + 5, cy + 3);
      g.dispose();
    }
  }

  private JComponent buildTitleBar() {
    // Title bar: painted mark, wordmark and animated bottom rule, with tab and window buttons laid
    // out on resize and a drag handler that moves the frame.
    JPanel bar = new JPanel(null) {
      @Override protected void paintComponent(Graphics og) {
        Graphics2D g = Theme.aa((Graphics2D) og.create());
        // brand rune (hero-art family) + wordmark
        HeroArt.mark(g, 16, 11, 22, Theme.VIOLET, Theme.CYAN, true);
        g.setFont(Theme.font(Font.BOLD, 13));
        g.setColor(Theme.SILVER);
        g.drawString("R U P T U R E", 48, 24);
        g.setColor(Theme.TEXT_FAINT);
        g.drawString("L A U N C H E R", 48 + g.getFontMetrics().stringWidth("R U P T U R E") + 12, 24);
        // sweep streak: a soft accent glow travelling the bottom edge on a slow loop —
        // rides the shared phase clock, one cheap gradient blit, no timer of its own
        int periodW = getWidth() + 400;
        // The sweep runs from -200 to width + 200 at 1.5 passes per phase loop; an 800px bar at
        // phase 0.5 gives 0.75 * 1200 - 200 = 700.
        int sweep = (int) ((phase * 1.5f) % 1f * periodW) - 200;
        g.setColor(Theme.alpha(Theme.LINE, 160));                       // resting rule
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
        // Cyclic gradient so the colour repeats past both ends of the streak.
        g.setPaint(new GradientPaint(sweep - 180, 0, Theme.alpha(tintA, 0),
            sweep, 0, Theme.alpha(tintB, 150), true));                  // cyclic ends
        // The streak line is clamped to the bar's width.
        g.drawLine(Math.max(0, sweep - 180), getHeight() - 1,
            Math.min(getWidth(), sweep + 180), getHeight() - 1);
        g.dispose();
      }
    };
    bar.setOpaque(false);
    // 44px tall; the width comes from BorderLayout.NORTH.
    bar.setPreferredSize(new Dimension(0, 44));

    // tabs right of the mark, flexing inside the space left of the window buttons
    for (Portal.Page pg : Portal.Page.values()) {
      TabButton t = new TabButton(pg);
      tabs.add(t);
      bar.add(t);
    }
    WindowButton min = new WindowButton(false, () -> frame.setState(JFrame.ICONIFIED));
    WindowButton close = new WindowButton(true, () -> { frame.dispose(); System.exit(0); });
    bar.add(min); bar.add(close);
    bar.addComponentListener(new ComponentAdapter() {
      @Override public void componentResized(ComponentEvent e) {
        // Close sits 12px from the right edge and minimize 4px to its left.
        close.setBounds(bar.getWidth() - 46, 6, 34, 30);
        min.setBounds(bar.getWidth() - 84, 6, 34, 30);
        layoutTabs(bar.getWidth());
      }
    });

    // origin is the press point inside the bar; each drag moves the frame so that point stays
    // under the cursor.
    MouseAdapter drag = new MouseAdapter() {
      private Point origin;
      @Override public void mousePressed(MouseEvent e) { origin = e.getPoint(); }
      @Override public void mouseDragged(MouseEvent e) {
        Point p = e.getLocationOnScreen();
        frame.setLocation(p.x - origin.x, p.y - origin.y);
      }
    };
    bar.addMouseListener(drag);
    bar.addMouseMotionListener(drag);
    return bar;
  }

  /** Flex tab widths to fill the title bar: ideal size per label, squeezed evenly only
   *  if the content area would otherwise overlap the window buttons. */
  private void layoutTabs(int barW) {
    // Tabs start just right of the rail; 100px at the right is kept for the window buttons.
    final int x0 = RAIL_W + 2, winBtnZone = 100, gap = 0;
    int avail = barW - winBtnZone - x0;
    int n = tabs.size();
    FontMetrics fm = getFontMetricsFor(Theme.semibold(12));
    int[] widths = new int[n];
    int total = 0;
    // Ideal width is the label plus 26px of padding.
    for (int i = 0; i < n; i++) { widths[i] = fm.stringWidth(tabs.get(i).page.label) + 26; total += widths[i]; }
    int usable = avail - gap * (n - 1);
    if (total > usable && n > 0) {   // squeeze evenly — nothing may run off-bar
      int over = total - usable;
      // Adding 1 makes integer division never under-squeeze; a 620px total in 600px with 5 tabs
      // takes 5 from each, freeing 25px. No tab drops below 34px.
      int squeeze = over / n + 1;
      for (int i = 0; i < n; i++) widths[i] = Math.max(34, widths[i] - squeeze);
    }
    int x = x0;
    for (int i = 0; i < n; i++) {
      tabs.get(i).setBounds(x, 6, widths[i], 32);
      x += widths[i] + gap;
    }
  }

  /**
   * A scratch 1x1 image provides metrics, since layout runs outside any paint call.
   */
  private FontMetrics getFontMetricsFor(Font f) {
    BufferedImage tmp = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = tmp.createGraphics();
    FontMetrics fm = g.getFontMetrics(f);
    g.dispose();
    return fm;
  }

  /**
   * Status line plus a bar: determinate while a progress fraction is set, a bouncing segment while
   * busy without one, nothing otherwise.
   */
  private final class ProgressStrip extends JComponent {
    @Override protected void paintComponent(Graphics og) {
      Graphics2D g = Theme.aa((Graphics2D) og.create());
      GameState s = states.get(selected);
      int w = getWidth();
      // status text
      g.setFont(Theme.font(Font.PLAIN, 12));
      g.setColor(s.statusColor);
      if (s.statusText != null && !s.statusText.isEmpty())
        g.drawString(s.statusText, 2, 18);
      // moving progress bar (determinate when known, indeterminate sweep when busy)
      if (s.busy && s.progress >= 0) {
        // Track starts 2px in and spans the width minus 4.
        int bw = w - 4, bh = 6, by = 30;
        g.setColor(Theme.alpha(Theme.PANEL_HI, 255));
        g.fillRoundRect(2, by, bw, bh, 4, 4);
        // At least 6px so the glow has a visible head; progress 0.5 on a 988px track fills 494px.
        int fill = Math.max(6, (int) (bw * Math.min(1f, s.progress)));
        g.setPaint(new GradientPaint(0, 0, selected.accentA, bw, 0, selected.accentB));
        g.fillRoundRect(2, by, fill, bh, 4, 4);
        Theme.glow(g, 2 + fill, by + bh / 2f, 14, Theme.alpha(selected.accentB, 160));
        g.setColor(Color.WHITE);
        g.fillOval(fill - 1, by + bh / 2 - 2, 4, 4);
      } else if (s.busy) {
        // The indeterminate segment is a quarter of the track wide.
        int bw = w - 4, bh = 6, by = 30, seg = bw / 4;
        g.setColor(Theme.alpha(Theme.PANEL_HI, 255));
        g.fillRoundRect(2, by, bw, bh, 4, 4);
        float t = (phase * 3f) % 1f;
        // Ping-pong: t in [0,1) maps to 0 then 1 then 0 across the track, three trips per phase
        // loop.
        int x = 2 + (int) ((bw - seg) * (t < 0.5f ? t * 2 : (1 - t) * 2));
        g.setPaint(new GradientPaint(x, 0, selected.accentA, x + seg, 0, selected.accentB));
        g.fillRoundRect(x, by, seg, bh, 4, 4);
      }
      g.dispose();
    }
  }

  /** The launcher icon: violet->cyan rune mark on a dark rounded plate, text-free. */
  static BufferedImage renderIcon(int s) {
    // Geometry is defined on a 128px grid scaled by k; at s 64, k is 0.5, so the corner arc is 14
    // and the border stroke 1.5px.
    BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = Theme.aa(img.createGraphics());
    double k = s / 128.0;
    g.setColor(new Color(0x12141C));
    g.fillRoundRect(0, 0, s, s, (int) (28 * k), (int) (28 * k));
    g.setPaint(new GradientPaint(0, 0, Theme.VIOLET, s, s, Theme.CYAN));
    g.setStroke(new BasicStroke((float) (3 * k)));
    g.drawRoundRect((int) (1.5 * k), (int) (1.5 * k), s - (int) (3 * k), s - (int) (3 * k), (int) (26 * k), (int) (26 * k));
    HeroArt.mark(g, 0, 0, s, Theme.VIOLET, Theme.CYAN, true);
    g.dispose();
    return img;
  }
}
