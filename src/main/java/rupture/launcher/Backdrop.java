/*
 * Paints the animated launcher background in layers, each over the last: a vertical gradient, a
 * drifting faint grid, three slowly orbiting colour blobs tinted from two given colours, two
 * starfield layers and a dark edge vignette. Every moving part is computed from time and fixed
 * per-star noise, so the same time and size paint the same frame.
 */
package rupture.launcher;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;

public final class Backdrop {
  private static final int STARS_FAR = 70;
  private static final int STARS_NEAR = 34;

  /** Hash noise in [0,1), stable per (x, seed). */
  static float rnd(int x, int seed) {
    // Fractional part of a scaled sine, e.g. x=0, seed=0 gives sin 0 = 0 and so 0; subtracting the
    // floor keeps negative values in range too.
    double v = Math.sin(x * 127.1 + seed * 311.7) * 43758.5453;
    return (float) (v - Math.floor(v));
  }

  /** time drives the animation; ca and cb tint the colour blobs. */
  public static void paint(Graphics2D g, int w, int h, float time, Color ca, Color cb) {
    g.setPaint(new GradientPaint(0, 0, Theme.BASE0, 0, h, Theme.BASE1));
    g.fillRect(0, 0, w, h);

    // faint square grid drifting with time
    int step = 34;
    // The cast applies before the modulo, so e.g. time 0.1 gives 27.2, cut to 27, and both line
    // sets start 27 px before the top-left edge.
    int offset = (int) (time * 8 * step) % step;
    g.setColor(new Color(255, 255, 255, 6));
    for (int x = -offset; x < w; x += step) {
      g.drawLine(x, 0, x, h);
    }
    for (int y = -offset; y < h; y += step) {
      g.drawLine(0, y, w, y);
    }

    // twin colour blobs
    double p = time * Math.PI * 2;
    blob(g, w * (0.22 + 0.10 * Math.sin(p * 0.7)), h * (0.30 + 0.12 * Math.cos(p * 0.5)),
        h * 0.85, Theme.alpha(ca, 26));
    blob(g, w * (0.80 + 0.08 * Math.cos(p * 0.6 + 2.1)), h * (0.62 + 0.10 * Math.sin(p * 0.8 + 1.3)),
        h * 0.95, Theme.alpha(cb, 22));
    // a third blob in the blended colour
    blob(g, w * (0.55 + 0.14 * Math.sin(p * 0.4 + 4.2)), h * (0.95 + 0.05 * Math.cos(p * 0.9)),
        h * 0.7, Theme.alpha(Theme.mix(ca, cb, 0.5f), 18));

    // starfield — two parallax layers (far dim/slow, near bright/faster)
    stars(g, w, h, time, STARS_FAR, 0, 0.010f, 1.4f, 70);   // far
    stars(g, w, h, time, STARS_NEAR, 9, 0.024f, 2.3f, 120);  // near

    // soft edge vignette
    g.setPaint(new RadialGradientPaint(new Point2D.Double(w * 0.5, h * 0.45), (float) (w * 0.85),
        new float[]{0.55f, 1f}, new Color[]{new Color(0, 0, 0, 0), new Color(0, 0, 0, 120)}));
    g.fillRect(0, 0, w, h);
  }

  private static void blob(Graphics2D g, double cx, double cy, double r, Color c) {
    g.setPaint(new RadialGradientPaint(new Point2D.Double(cx, cy), (float) r,
        new float[]{0f, 1f}, new Color[]{c, Theme.alpha(c, 0)}));
    g.fillOval((int) (cx - r), (int) (cy - r), (int) (r * 2), (int) (r * 2));
  }

  private static void stars(Graphics2D g, int w, int h, float time, int n, int seed,
      float speed, float maxSize, int brightness) {
    for (int i = 0; i < n; i++) {
      // Each star drifts right at its own rate and wraps through % 1f before being scaled to the
      // width.
      float x = (rnd(i, seed) + time * speed * (0.4f + rnd(i, seed + 1))) % 1f * w;
      float y = rnd(i, seed + 2) * h;
      // Twinkle factor between 0.1 and 1, so the alpha below runs from a tenth of brightness to
      // all of it.
      float tw = 0.55f + 0.45f * (float) Math.sin(time * Math.PI * 2 * (2 + rnd(i, seed + 3) * 3) + i);
      // Size lies between 0.8 and 0.8 + maxSize; the Math.max below keeps every star at least one
      // pixel.
      float s = 0.8f + rnd(i, seed + 4) * maxSize;
      g.setColor(new Color(225, 232, 245, (int) (brightness * tw)));
      g.fillOval((int) x, (int) y, Math.max(1, (int) s), Math.max(1, (int) s));
    }
  }

  private Backdrop() { }
}
