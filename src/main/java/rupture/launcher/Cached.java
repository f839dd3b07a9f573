package rupture.launcher;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Caches the output of a {@link Painter} in an offscreen image.
 *
 * <p>The image is regenerated at most every {@code refreshMs}, and also
 * whenever the size or the {@code key} changes; in between, a draw is a
 * single {@code drawImage}.</p>
 *
 * <p>{@code opaque}: pass {@code false} to keep an alpha channel; the
 * buffer is then cleared before each repaint.</p>
 */
final class Cached {

  interface Painter {
    void paint(Graphics2D g, int w, int h);
  }

  private final int refreshMs;
  private final boolean opaque;
  private BufferedImage img;
  private int w;
  private int h;
  private long paintedAt;
  private Object key;

  Cached(int refreshMs, boolean opaque) {
    this.refreshMs = refreshMs;
    this.opaque = opaque;
  }

  void draw(Graphics2D d, int w, int h, Object key, Painter painter) {
    if (w <= 0 || h <= 0) return;
    boolean resized = img == null || this.w != w || this.h != h;
    boolean keyChanged = key != null && !key.equals(this.key);
    long now = System.currentTimeMillis();
    if (resized || keyChanged || now - paintedAt >= refreshMs) {
      if (resized) {
        img = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        this.w = w;
        this.h = h;
      }
      Graphics2D g = Theme.aa(img.createGraphics());
      if (!opaque) { // reused offscreen buffer must be wiped, not just drawn over
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, w, h);
        g.setComposite(AlphaComposite.SrcOver);
      }
      painter.paint(g, w, h);
      g.dispose();
      this.key = key;
      paintedAt = now;
    }
    d.drawImage(img, 0, 0, null);
  }
}
