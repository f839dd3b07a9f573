/*
 * Loads banner and icon images from classpath resources named by a game's id, and caches each path
 * after its first lookup so a resource is read at most once.
 */
package rupture.launcher;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Art {
  private static final Map<String, BufferedImage> CACHE = new HashMap<>();
  /**
   * Stored for a path that failed to load, so later calls return null without retrying the read.
   */
  private static final BufferedImage MISSING = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

  static BufferedImage banner(GameDef g) { return load("/banners/" + g.id + ".jpg"); }

  static BufferedImage icon(GameDef g)   { return load("/icons/" + g.id + ".png"); }

  private static synchronized BufferedImage load(String path) {
    BufferedImage hit = CACHE.get(path);
    if (hit != null) return (hit == MISSING) ? null : hit;
    BufferedImage img = null;
    try (InputStream in = Art.class.getResourceAsStream(path)) {
      if (in != null) img = ImageIO.read(in);
    } catch (Exception ignored) { }
    CACHE.put(path, img == null ? MISSING : img);
    return img;
  }

  private Art() { }
}
