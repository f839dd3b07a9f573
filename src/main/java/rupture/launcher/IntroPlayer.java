package rupture.launcher;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.JComponent;
import javax.swing.Timer;

/** The start-up intro: the frames of /intro/intro.gif played over the whole window. */
final class IntroPlayer extends JComponent {
  private static final int FRAME_MS = 40;   // the launcher's own animation pace

  private final List<BufferedImage> frames;
  private final Runnable onDone;
  private int shown;

  private IntroPlayer(List<BufferedImage> frames, Runnable onDone) {
    this.frames = frames;
    this.onDone = onDone;
    addMouseListener(new MouseAdapter() { });   // the launcher takes no clicks until it ends
  }

  /** The player, or null when the intro asset doesn't ship. */
  static IntroPlayer createIfAvailable(Runnable onDone) {
    try (InputStream in = IntroPlayer.class.getResourceAsStream("/intro/intro.gif")) {
      if (in == null) return null;
      ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
      r.setInput(ImageIO.createImageInputStream(in));
      List<BufferedImage> frames = new ArrayList<>();
      for (int i = 0, n = r.getNumImages(true); i < n; i++) frames.add(r.read(i));
      r.dispose();
      return frames.isEmpty() ? null : new IntroPlayer(frames, onDone);
    } catch (IOException e) {
      return null;
    }
  }

  /** Plays the frames once, then hands over to onDone. */
  void begin() {
    new Timer(FRAME_MS, e -> {
      if (++shown < frames.size()) { repaint(); return; }
      ((Timer) e.getSource()).stop();
      onDone.run();
    }).start();
  }

  @Override protected void paintComponent(Graphics g) {
    // cover the window: scale to the larger ratio and crop centred
    BufferedImage f = frames.get(Math.min(shown, frames.size() - 1));
    double sc = Math.max((double) getWidth() / f.getWidth(), (double) getHeight() / f.getHeight());
    int dw = (int) Math.ceil(f.getWidth() * sc), dh = (int) Math.ceil(f.getHeight() * sc);
    g.drawImage(f, (getWidth() - dw) / 2, (getHeight() - dh) / 2, dw, dh, null);
  }
}
