/*
 * Paints the launcher's vector art into a caller's Graphics2D: a gradient letter mark, small
 * per-game icons, and a full animated banner for each game. banner calls scenery, which picks one
 * scenery method by GameDef constant, and then particles, which picks the matching particle method
 * and paints it on top. All motion comes from the single float phase the caller passes in, so
 * redrawing with a growing value animates the scene, and sizes and positions are fractions of the
 * banner's width and height. The scenery methods share the grid, wordmark and vignette helpers and
 * paint straight onto the caller's context, putting back only the transform when they change it,
 * while bannerGeneric and the small icon methods work on a copy that they dispose.
 */
package rupture.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * Vector art for the launcher: brand marks, hero wordmarks, and one
 * animated scene per game. Every scene is driven by a single phase value
 * and drawn from vector primitives scaled to the banner size.
 */
public final class HeroArt {

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private HeroArt() {}

    // -- brand marks ---------------------------------------------------

    /** The Rupture mark: a gradient "R" glyph, optionally over two crossed blades. */
    public static void mark(Graphics2D g, int x, int y, int size, Color a, Color b, boolean blades) {
        // Works in a 128-unit design square, and s converts design units to pixels, so size 64
        // gives s = 0.5 and the 8-unit blade becomes 4 px wide. Only the transform is saved and
        // put back at the end, so the paint and stroke set below stay on g after the call.
        AffineTransform old = g.getTransform();
        g.translate(x, y);
        double s = size / 128.0;

        if (blades) {
            g.setColor(new Color(0x9AA7BD));
            // Draws one blade per side, mirrored by rotating +45° and -45° around a pivot 6 units
            // below the centre. Resetting to the saved transform for each side stops the second
            // rotation from stacking on the first. In the rotated frame each blade is a long
            // rounded bar, a crossguard at y 28 and a pommel disc from y 38 to 48.
            for (int side : new int[] {-1, 1}) {
                AffineTransform arm = g.getTransform();
                g.translate(size / 2.0, size / 2.0 + 6 * s);
                g.rotate(Math.toRadians(45 * side));
                g.fill(new RoundRectangle2D.Double(-4 * s, -52 * s, 8 * s, 86 * s, 6 * s, 6 * s));
                g.fillRect((int) (-14 * s), (int) (28 * s), (int) (28 * s), (int) (6 * s));
                g.fill(new Ellipse2D.Double(-5 * s, 38 * s, 10 * s, 10 * s));
                g.setTransform(arm);
            }
        }

        double cx = size / 2.0;
        // The letter is set at 66 design units and turned into an outline, so it can take a
        // gradient fill and a stroke like any other shape.
        Font font = heavy((int) Math.round(66 * s));
        Shape glyph = font.createGlyphVector(g.getFontRenderContext(), "R").getOutline();
        Rectangle2D box = glyph.getBounds2D();
        // dx moves the outline's box so that its horizontal centre lands on cx. dy simplifies to
        // size/2 - height/2 - box.getY(), which puts the top of the box half a height above the
        // middle. Example with size 128 and a box of y -47, height 47: dy = 64 - 23.5 + 47 = 87.5,
        // so the box spans 40.5 to 87.5 and is centred on 64.
        double dx = cx - box.getWidth() / 2.0 - box.getX();
        double dy = size / 2.0 + box.getHeight() / 2.0 - box.getY() - box.getHeight();
        Shape fitted = AffineTransform.getTranslateInstance(dx, dy).createTransformedShape(glyph);
        Rectangle2D fb = fitted.getBounds2D();
        // The gradient runs horizontally between the fitted outline's own left and right edges, so
        // colour a starts exactly at the letter's left side and b ends at its right side, whatever
        // the size.
        g.setPaint(new GradientPaint((float) fb.getMinX(), 0,
                a, (float) fb.getMaxX(), 0,
                b));
        g.fill(fitted);
        g.setColor(new Color(255, 255, 255, 70));
        // The rim stroke scales with s but is at least 1 px wide, so it stays visible on small
        // icons.
        g.setStroke(new BasicStroke((float) Math.max(1.0, 1.2 * s)));
        g.draw(fitted);
        g.setTransform(old);
    }

    private static Font heavy(int size) {
        // Tries the listed faces in order. A Font built for a face that is not installed reports a
        // fallback family, so comparing getFamily with the requested name tests whether the face
        // is available. The first match wins, and if none matches, the logical sans-serif bold
        // font is used.
        for (String face : new String[] {"Segoe UI Black", "Arial Black", "Segoe UI Semibold"}) {
            Font f = new Font(face, Font.BOLD, size);
            if (f.getFamily().equalsIgnoreCase(face)) return f;
        }
        return new Font(Font.SANS_SERIF, Font.BOLD, size);
    }

    /** A small snowflake for the WotLK game card. */
    public static void snowflake(Graphics2D g, int x, int y, int size, Color ice) {
        AffineTransform old = g.getTransform();
        // Moves the origin to the centre of the square, so each arm can be drawn pointing straight
        // up and then rotated into place.
        g.translate(x + size / 2.0, y + size / 2.0);
        g.setColor(ice);
        // Arm length is 46% of size, which keeps the flake inside its square. The stroke grows
        // with size but is at least 1.6 px. Example: size 32 gives r = 14.72 and a 2 px stroke.
        float r = size * 0.46f;
        g.setStroke(new BasicStroke(Math.max(1.6f, size / 16f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < 6; i++) {
            // The first pass rotates by zero and each later pass by a further 60°, so the six arms
            // sit 60° apart. The rotations pile up on g, which is why the saved transform is put
            // back after the loop.
            g.rotate(Math.PI / 3 * (i == 0 ? 0 : 1));
            g.drawLine(0, 0, 0, (int) -r);
            // little side branches
            g.drawLine(0, (int) (-r * 0.62), (int) (-r * 0.22), (int) (-r * 0.82));
            g.drawLine(0, (int) (-r * 0.62), (int) (r * 0.22), (int) (-r * 0.82));
        }
        g.setTransform(old);
    }

    // -- typography helpers --------------------------------------------

    /** Draws a letter-spaced top line and a big gradient word with a glow behind it. */
    private static void wordmark(Graphics2D g, String top, String bottom, int x, int y, int maxW,
                                 Color topCol, Color botCol, Color glow, float pulse) {
        // The top line is drawn twice: first in the glow colour shifted 1 px right and down, then
        // in silver over it, which gives it a soft shadow. It sits 34 px above the baseline y of
        // the big word. An empty top string draws nothing visible.
        g.setFont(Theme.font(Font.BOLD, 15));
        String topSpaced = spaced(top);
        g.setColor(Theme.alpha(glow, 90));
        g.drawString(topSpaced, x + 1, y - 33);
        g.setColor(Theme.SILVER);
        g.drawString(topSpaced, x, y - 34);

        Font big = Theme.font(Font.BOLD, 42);
        g.setFont(big);
        FontMetrics fm = g.getFontMetrics();
        // zoom squeezes the word horizontally only when it is wider than maxW and never stretches
        // it. Example: a 300 px word with maxW 240 gives zoom 0.8. An empty word has width 0, so
        // for a positive maxW the quotient is infinite and zoom stays 1.
        double zoom = Math.min(1.0, (double) maxW / fm.stringWidth(bottom));
        AffineTransform old = g.getTransform();
        g.translate(x, y);
        g.scale(zoom, 1);
        // w is measured from unscaled metrics, but everything below is drawn inside the scaled
        // transform, so 0..w in these coordinates spans exactly the word's on-screen width after
        // squeezing.
        int w = fm.stringWidth(bottom);
        // glow passes
        g.setColor(Theme.alpha(glow, 28 + (int) (16 * Math.sin(pulse * Math.PI * 4))));
        // The word is stamped at sixteen offsets, every pairing of -3, -1, 1 and 3 px in x and y,
        // to build a halo around the glyphs.
        for (int dx = -3; dx <= 3; dx += 2) for (int dy = -3; dy <= 3; dy += 2)
            g.drawString(bottom, dx, dy);
        // gradient fill
        GlyphVector gv = big.createGlyphVector(g.getFontRenderContext(), bottom);
        Shape glyphs = gv.getOutline(0, 0);
        // The fill fades from topCol at the word's left edge to botCol at its right edge.
        g.setPaint(new GradientPaint(0, 0, topCol, w, 0, botCol));
        g.fill(glyphs);
        // animated shine sweep
        float sweep = (pulse * 2.4f) % 1f;
        if (sweep < 0.28f) {
            float px = -w * 0.25f + (sweep / 0.28f) * w * 1.5f;
            // Clipping to the glyph outline keeps the white band on the letters. The old clip is
            // saved and put back afterwards, because otherwise later drawing would stay confined
            // to the word.
            Shape clipBefore = g.getClip();
            g.clip(glyphs);
            // A cyclic gradient runs from transparent at px - 0.1w to alpha 130 at px. The filled
            // rectangle is 0.24w wide around px and 90 px tall, starting 60 px above the baseline,
            // which covers the glyph height.
            g.setPaint(new GradientPaint(px - w * 0.1f, 0, new Color(255, 255, 255, 0),
                    px, 0, new Color(255, 255, 255, 130), true));
            g.fillRect((int) (px - w * 0.12f), -60, (int) (w * 0.24f), 90);
            g.setClip(clipBefore);
        }
        // The faint outline goes on last, over the fill and the shine. Putting the transform back
        // afterwards keeps the zoom from affecting later drawing.
        g.setColor(new Color(255, 255, 255, 55));
        g.setStroke(new BasicStroke(1f));
        g.draw(glyphs);
        g.setTransform(old);
    }

    /**
     * Puts one space between each pair of characters and none at the ends: "ABC" becomes "A B C",
     * and an empty string gives an empty string.
     */
    private static String spaced(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append(s.charAt(i));
            if (i < s.length() - 1) sb.append(' ');
        }
        return sb.toString();
    }

    // -- the hero banner ----------------------------------------------

    /** Full banner = animated scene + drifting particles. */
    public static void banner(Graphics2D g, GameDef game, int w, int h, float pulse) {
        // Order matters here: particles are painted after the scenery, including its vignette, so
        // they sit on top of everything.
        scenery(g, game, w, h, pulse);
        particles(g, game, w, h, pulse);
    }

    /** Background scene and wordmark for the given game, without the particle layer. */
    public static void scenery(Graphics2D g, GameDef game, int w, int h, float pulse) {
        // Chooses by the identity of the GameDef constant. Any game without its own branch goes to
        // bannerGeneric, which builds its look from the game's accent colours, title and tagline.
        if (game == GameDef.PVP) sceneryPvp(g, w, h, pulse);
        else if (game == GameDef.BG) sceneryBg(g, w, h, pulse);
        else if (game == GameDef.WASTELAND) sceneryWasteland(g, w, h, pulse);
        else if (game == GameDef.WOW) sceneryWow(g, w, h, pulse);
        else if (game == GameDef.VELMORA) sceneryVelmora(g, w, h, pulse);
        else if (game == GameDef.SHAFT) sceneryShaft(g, w, h, pulse);
        else if (game == GameDef.CS) sceneryCs(g, w, h, pulse);
        else if (game == GameDef.GUNZ) sceneryGunz(g, w, h, pulse);
        else if (game == GameDef.SC) sceneryStarcraft(g, w, h, pulse);
        else if (game == GameDef.D2) sceneryD2(g, w, h, pulse);
        else bannerGeneric(g, game, w, h, pulse);
    }

    /** Particle layer for the current game atmosphere. */
    public static void particles(Graphics2D g, GameDef game, int w, int h, float pulse) {
        // Uses the same game-to-method pairing as scenery. There is no final else, so games drawn
        // by bannerGeneric get no particle layer.
        if (game == GameDef.PVP) embers(g, w, h, pulse);
        else if (game == GameDef.BG) minions(g, w, h, pulse);
        else if (game == GameDef.WASTELAND) grit(g, w, h, pulse);
        else if (game == GameDef.WOW) snow(g, w, h, pulse);
        else if (game == GameDef.VELMORA) motes(g, w, h, pulse);
        else if (game == GameDef.SHAFT) dust(g, w, h, pulse);
        else if (game == GameDef.CS) csDust(g, w, h, pulse);
        else if (game == GameDef.GUNZ) tracers(g, w, h, pulse);
        else if (game == GameDef.SC) warpMotes(g, w, h, pulse);
        else if (game == GameDef.D2) hellEmbers(g, w, h, pulse);
    }

    private static void bannerGeneric(Graphics2D g0, GameDef game, int w, int h, float pulse) {
        // Draws on a copy of the context so that the antialiasing hint, paints and font set here
        // do not leak to the caller. The copy is disposed at the end.
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, game.accentB.darker().darker(), w, h, Theme.BASE0));
        g.fillRect(0, 0, w, h);
        grid(g, w, h, 12);
        // accent light off to the right
        int lx = (int) (w * (0.62 + 0.05 * (float) ((Math.sin(pulse * 0.9) + 1) * 0.5)));
        // A radial gradient of radius 0.55h fades the first accent colour, at alpha 90, to full
        // transparency around the drifting light.
        g.setPaint(new RadialGradientPaint(new Point2D.Float(lx, h * 0.45f), h * 0.55f,
                new float[] {0f, 1f}, new Color[] {
                new Color(game.accentA.getRed(), game.accentA.getGreen(), game.accentA.getBlue(), 90),
                new Color(0, 0, 0, 0)}));
        g.fillRect(0, 0, w, h);
        // game art on a rail, wordmark on the left
        int iconSize = (int) (h * 0.5);
        railIcon(g, game, lx - iconSize / 2, (h - iconSize) / 2, iconSize);
        // Splits the title at the first space only: "A B C" gives the top "A" and the big word "B
        // C". A one-word title gives an empty top line and uses the whole title as the big word.
        String[] parts = game.title.split(" ", 2);
        wordmark(g, parts.length > 1 ? parts[0] : "", parts.length > 1 ? parts[1] : parts[0],
                44, (int) (h * 0.52), w / 2, game.accentA, game.accentB, game.accentA, pulse);
        g.setColor(Theme.TEXT_DIM);
        g.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        // The tagline sits 26 px below the wordmark's baseline and 2 px to the right of its left
        // edge.
        g.drawString(game.tagline, 46, (int) (h * 0.52) + 26);
        vignette(g, w, h);
        g.dispose();
    }

    /**
     * Draws lines every 34 px from the origin in both directions. The alpha argument sets how
     * faint the grid is, from 5 to 12 in the scenes.
     */
    private static void grid(Graphics2D g, int w, int h, int alpha) {
        g.setColor(new Color(255, 255, 255, alpha));
        for (int x = 0; x < w; x += 34) g.drawLine(x, 0, x, h);
        for (int y = 0; y < h; y += 34) g.drawLine(0, y, w, y);
    }

    // ================================ RUPTURE PvP =================

    private static void sceneryPvp(Graphics2D g, int w, int h, float t) {
        g.setPaint(new GradientPaint(0, 0, Theme.BASE0, 0, h, Theme.BASE1));
        g.fillRect(0, 0, w, h);
        grid(g, w, h, 7);
        // violet nebula with a slow drift
        float drift = (float) Math.sin(t * Math.PI * 2) * 14f;
        Theme.glow(g, w * 0.78f + drift, h * 0.42f, h * 0.95f, Theme.alpha(Theme.VIOLET, 52));
        Theme.glow(g, w * 0.86f - drift, h * 0.72f, h * 0.62f, Theme.alpha(Theme.MAGENTA, 44));
        Theme.glow(g, w * 0.12f, h * 1.05f, h * 0.8f, Theme.alpha(Theme.VIOLET, 26));
        // six slowly turning rays behind the mark
        int mark = (int) (h * 0.88);
        float cx = w - mark / 2f - h * 0.22f, cy = h / 2f;
        AffineTransform old = g.getTransform();
        g.translate(cx, cy);
        // The whole fan turns 0.15 of a revolution per unit of t. Rotating 60° before each fill
        // spaces the six rays evenly. Each gradient is built in the rotated frame, so every ray
        // fades outward along its own length.
        g.rotate(t * Math.PI * 2 * 0.15);
        for (int k = 0; k < 6; k++) {
            g.rotate(Math.PI / 3);
            g.setPaint(new GradientPaint(0, 0, Theme.alpha(Theme.MAGENTA, 34), (float) (h * 1.1), 0,
                    Theme.alpha(Theme.MAGENTA, 0)));
            Path2D ray = new Path2D.Double();
            // Each ray is a trapezoid reaching from 0.1h to 1.1h out from the centre and widening
            // from ±0.012h to ±0.1h.
            ray.moveTo(h * 0.1, -h * 0.012);
            ray.lineTo(h * 1.1, -h * 0.1);
            ray.lineTo(h * 1.1, h * 0.1);
            ray.lineTo(h * 0.1, h * 0.012);
            ray.closePath();
            g.fill(ray);
        }
        g.setTransform(old);
        // The mark is painted over the rays, and the wordmark follows on the left, limited to 45%
        // of the width.
        mark(g, (int) (w - mark - h * 0.22), (h - mark) / 2, mark, Theme.VIOLET, Theme.MAGENTA, true);
        wordmark(g, "", "RUPTURE", 34, (int) (h * 0.52), (int) (w * 0.45), Theme.VIOLET, Theme.MAGENTA, Theme.MAGENTA, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Full skills  ·  bosses & raids  ·  PC, Mac, Linux, Android", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * Twenty-six embers, each with its own speed factor and starting offset from Backdrop.rnd.
     * life wraps from 0 to 1 as t grows.
     */
    private static void embers(Graphics2D g, int w, int h, float t) {
        for (int i = 0; i < 26; i++) {
            float life = ((t * (0.25f + Backdrop.rnd(i, 21) * 0.55f) * 4f) + Backdrop.rnd(i, 22)) % 1f;
            float x = (Backdrop.rnd(i, 23) * 1.1f - 0.05f) * w + (float) Math.sin(life * Math.PI * 4 + i) * 9f;
            // As life goes from 0 to 1, y rises from the bottom edge to 30 px above the top.
            // sin(life·π) is 0 at both ends and 1 in the middle, so each ember fades in and out.
            // Example h 300, life 0.5: y = 135 and the alpha argument is 150.
            float y = h - life * (h + 30);
            float a = (float) Math.sin(life * Math.PI);
            // Every third ember is magenta and the rest are violet. Each sways by sin(life·4π +
            // i)·9 px.
            g.setColor(Theme.alpha(i % 3 == 0 ? Theme.MAGENTA : Theme.VIOLET, (int) (150 * a)));
            int s = 2 + (int) (Backdrop.rnd(i, 24) * 3);
            g.fillOval((int) x, (int) y, s, s);
        }
    }

    // ================================ BATTLEGROUNDS ================

    private static void sceneryBg(Graphics2D g, int w, int h, float t) {
        g.setPaint(new GradientPaint(0, 0, Theme.BASE0, 0, h, Theme.BASE1));
        g.fillRect(0, 0, w, h);
        grid(g, w, h, 7);

        // The lanes and the vanishing point come from the shared helpers, so the minions drawn
        // later by the particle layer move exactly along these lanes.
        int vx = vanishX(w), vy = vanishY(h);
        for (int x : lanes(w)) {
            // perspective corridor: wide at the bottom, narrowing to the vanishing point
            Path2D lane = new Path2D.Double();
            // Each lane is 52 px wide at the bottom edge and narrows to 5 px at the vanishing
            // point. Its centre line runs from the base straight to that point.
            lane.moveTo(x - 26, h); lane.lineTo(x + 26, h);
            lane.lineTo(vx + 2.5, vy); lane.lineTo(vx - 2.5, vy); lane.closePath();
            g.setPaint(new GradientPaint(x, h, Theme.alpha(Theme.VIOLET, 46), vx, vy, Theme.alpha(Theme.CYAN, 90)));
            g.fill(lane);
            // center line
            g.setStroke(new BasicStroke(2f));
            g.setColor(Theme.alpha(Theme.CYAN, 120));
            g.drawLine(x, h, vx, vy);
        }

        // nexus anchor at the vanishing point: core + pulsing rings.
        // the whole reactor breathes slowly so the banner never sits still.
        float breath = 0.85f + 0.15f * (float) Math.sin(t * Math.PI * 2);
        // breath ranges from 0.7 to 1.0 once per unit of t and scales the two outer glows. The
        // small white core keeps a fixed size.
        Theme.glow(g, vx, vy, 78 * breath, Theme.alpha(Theme.CYAN, 110));
        Theme.glow(g, vx, vy, 38 * breath, Theme.alpha(Theme.MAGENTA, 140));
        Theme.glow(g, vx, vy, 15, new Color(240, 245, 255, 220));
        // The ring grows from radius 18 to 88 twice per unit of t while its alpha argument falls
        // from 90 to 0, then it restarts small.
        float pulse = (t * 2f) % 1f;
        g.setColor(Theme.alpha(Theme.CYAN, (int) (90 * (1 - pulse))));
        g.setStroke(new BasicStroke(2f));
        int pr = (int) (18 + pulse * 70);
        g.drawOval(vx - pr, vy - pr, pr * 2, pr * 2);

        // two keep silhouettes flanking the corridor
        castle(g, (int) (w * 0.30), h, (int) (h * 0.62), (int) (h * 0.42));
        castle(g, (int) (w * 0.88), h, (int) (h * 0.62), (int) (h * 0.42));

        wordmark(g, "RUPTURE", "BATTLEGROUNDS", 34, (int) (h * 0.52), (int) (w * 0.52),
                Theme.VIOLET, Theme.CYAN, Theme.MAGENTA, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("5v5  ·  three lanes  ·  Dragon &amp; Baron  ·  ranked ladder".replace("&amp;", "&"),
                34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * These three helpers are the single source of the corridor's geometry. sceneryBg draws the
     * lanes from them and minions moves along them, so a change here keeps both in step.
     */
    private static int vanishX(int w) { return (int) (w * 0.68); }
    private static int vanishY(int h) { return (int) (h * 0.30); }
    private static int[] lanes(int w) {
        return new int[] {(int) (w * 0.40), (int) (w * 0.68), (int) (w * 0.96)};
    }

    /**
     * For each lane, four cyan minions walk from the base toward the vanishing point and four
     * magenta ones walk back down.
     */
    private static void minions(Graphics2D g, int w, int h, float t) {
        // minions march up the lanes toward the vanishing point, looping forever
        int vx = vanishX(w), vy = vanishY(h);
        int[] lanes = lanes(w);
        for (int l = 0; l < lanes.length; l++) {
            int startX = lanes[l];
            for (int m = 0; m < 4; m++) {
                // m/4 spaces the four cyan minions a quarter of a cycle apart on each lane, and
                // l·0.13 staggers the lanes. Example t 0, lane 0, m 1: p = 0.25, a quarter of the
                // way to the vanishing point.
                float p = (t * 1.6f + m / 4f + l * 0.13f) % 1f; // blue side walks up
                drawMinion(g, startX, h, vx, vy, p, Theme.CYAN, t, l * 7 + m);
                // q is one minus a wrapped phase, so it shrinks as t grows, and these minions move
                // from the vanishing point toward the bottom. The different rate and the 0.5
                // offset keep them out of step with the cyan ones, and the seeds differ per team
                // so their flicker does not match.
                float q = 1f - ((t * 1.3f + m / 4f + l * 0.29f + 0.5f) % 1f); // red side walks down
                drawMinion(g, startX, h, vx, vy, q, Theme.MAGENTA, t, l * 11 + m + 40);
            }
        }
    }

    /**
     * The trail and the position are both straight interpolations from (sx, sy) at p 0 to (ex, ey)
     * at p 1.
     */
    private static void drawMinion(Graphics2D g, int sx, int sy, int ex, int ey, float p,
                                   Color team, float t, int seed) {
        // Nothing is drawn within the first 2% or the last 3% of the path, so no minion sits on
        // the lane ends.
        if (p < 0.02f || p > 0.97f) return; // inside a base
        float x = sx + (ex - sx) * p, y = sy + (ey - sy) * p;
        // Size shrinks from 5.5 px at the base to 2.3 px at the vanishing point.
        float s = 5.5f - p * 3.2f; // shrink toward the horizon
        // flicker varies between 0.4 and 1.0 four times per unit of t, with the seed offsetting
        // the phase.
        float flicker = 0.7f + 0.3f * (float) Math.sin(t * Math.PI * 8 + seed);
        // tiny trail
        for (int tr = 2; tr >= 0; tr--) {
            float pp = Math.max(0, p - tr * 0.018f);
            float tx = sx + (ex - sx) * pp, ty = sy + (ey - sy) * pp;
            g.setColor(Theme.alpha(team, Math.max(0, (int) ((tr == 0 ? 210 : 70 - tr * 25) * flicker))));
            float ts = s * (1f - tr * 0.22f);
            g.fillOval((int) (tx - ts / 2), (int) (ty - ts / 2), (int) ts, (int) ts);
        }
    }

    private static void castle(Graphics2D g, int cx, int base, int width, int height) {
        g.setColor(new Color(24, 18, 43));
        // wall block
        // Each tower is a quarter of the width. The central block is inset by half a tower on
        // each side so it joins both towers. Crenellations, 4 px teeth every 7 px, run only
        // across the left tower.
        int tower = width / 4;
        // Example width 186, height 126: tower is 46, the block starts at cx - 70 and is 140 wide,
        // and it stands 12 px lower than the left tower. The right tower stands 6 px lower than
        // the left one.
        g.fillRect(cx - width / 2 + tower / 2, base - height + 12, width - tower, height - 12);
        // corner towers
        g.fillRect(cx - width / 2, base - height, tower, height);
        g.fillRect(cx + width / 2 - tower, base - height + 6, tower, height - 6);
        // crenellations on the main tower
        for (int x = cx - width / 2; x < cx - width / 2 + tower; x += 7)
            g.fillRect(x, base - height - 6, 4, 6);
        // two lit windows in the middle
        g.setColor(Theme.alpha(Theme.MAGENTA, 170));
        // Two 3 by 7 px windows, 16 px apart, start at the castle's mid-height just left of cx.
        for (int i = 0; i < 2; i++) g.fillRect(cx - 2, base - height / 2 + i * 16, 3, 7);
    }

    // ============================ WORLD OF WARCRAFT ===============

    private static void sceneryWow(Graphics2D g, int w, int h, float t) {
        // sky
        g.setPaint(new GradientPaint(0, 0, Theme.ICE_BG0, 0, h, Theme.ICE_BG1));
        g.fillRect(0, 0, w, h);
        grid(g, w, h, 5);
        // aurora curtains
        Theme.glow(g, w * 0.74f, h * 0.34f + (float) Math.sin(t * Math.PI * 2) * 10f, h * 0.9f, Theme.alpha(Theme.FROST, 46));
        Theme.glow(g, w * 0.20f, h * 0.95f, h * 0.75f, Theme.alpha(Theme.FROST_DEEP, 70));
        for (int band = 0; band < 2; band++) {
            // Each band is a closed strip. The top edge is traced left to right, and the bottom
            // edge right to left with the same wave shifted down by 0.085h, so the band keeps a
            // constant thickness. Changing one wave expression without the other makes the
            // thickness vary along the band.
            Path2D aur = new Path2D.Double();
            float baseY = h * (0.14f + band * 0.09f);
            float amp = h * (0.05f + band * 0.02f);
            aur.moveTo(-10, baseY);
            for (int x = 0; x <= w + 10; x += 14) {
                // The wave adds a fast ripple (0.012 rad per px) to a slow swell (0.004 rad per
                // px) that drifts the other way. Band 1 sits 0.09h lower, has a larger amplitude
                // and moves faster.
                aur.lineTo(x, baseY + Math.sin(x * 0.012 + t * Math.PI * 2 * (1.1 + band * 0.4) + band * 2)
                        * amp + Math.sin(x * 0.004 - t * Math.PI * 2 * 0.6) * amp * 0.6);
            }
            for (int x = w + 10; x >= -10; x -= 14) {
                aur.lineTo(x, baseY + Math.sin(x * 0.012 + t * Math.PI * 2 * (1.1 + band * 0.4) + band * 2)
                        * amp + Math.sin(x * 0.004 - t * Math.PI * 2 * 0.6) * amp * 0.6 + h * 0.085);
            }
            aur.closePath();
            // Band 0 uses a fixed green and band 1 the frost colour. Each fades to transparent
            // over 0.16h below its base line.
            Color c = (band == 0) ? new Color(0x3EE6A8) : Theme.FROST;
            g.setPaint(new GradientPaint(0, baseY, Theme.alpha(c, 34), 0, baseY + h * 0.16f, Theme.alpha(c, 0)));
            g.fill(aur);
        }
        // mountain range: a jagged silhouette
        g.setColor(new Color(16, 40, 64));
        Path2D range = new Path2D.Double();
        range.moveTo(0, h);
        // Ten peak points sit at w·p/9 for p from 0 to 9. The height offset (p·37)%23 gives
        // irregular values from 0 to 22: p 1 gives 14, p 2 gives 5, p 3 gives 19, each scaled by
        // h/260. A valley point at 0.95h comes before every peak. Example h 260, p 1: the peak y
        // is 260 - 41.6 - 14 = 204.4.
        int peaks = 9;
        for (int p = 0; p <= peaks; p++) {
            double px = w * p / (double) peaks;
            double py = h - h * 0.16 - ((p * 37) % 23) * (h / 260.0);
            range.lineTo(px - w / (peaks * 2.6), h - h * 0.05);
            range.lineTo(px, py);
        }
        range.lineTo(w, h);
        range.closePath();
        g.fill(range);
        // frozen rim edge
        g.setColor(Theme.alpha(Theme.FROST, 60));
        g.setStroke(new BasicStroke(1.2f));
        // Stroking the same path gives the silhouette a thin frost rim.
        g.draw(range);

        // rune crown floating over the range
        int size = (int) (h * 0.52);
        int cx = (int) (w * 0.76), cy = (int) (h * 0.3);
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(Theme.alpha(Theme.FROST, 200));
        Path2D crown = new Path2D.Double();
        crown.moveTo(cx - size / 2.0, cy + size * 0.3);
        crown.lineTo(cx - size / 2.0, cy);
        crown.lineTo(cx - size * 0.25, cy + size * 0.16);
        crown.lineTo(cx, cy - size * 0.22);
        crown.lineTo(cx + size * 0.25, cy + size * 0.16);
        crown.lineTo(cx + size / 2.0, cy);
        crown.lineTo(cx + size / 2.0, cy + size * 0.3);
        crown.closePath();
        g.draw(crown);
        Theme.glow(g, cx, cy, size * 0.7f, Theme.alpha(Theme.FROST, 40));

        wordmark(g, "RUPTURE", "WOW", 34, (int) (h * 0.52), (int) (w * 0.40),
                Theme.SILVER, Theme.FROST, Theme.FROST_DEEP, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Wrath of the Lich King  ·  3.3.5a  ·  100x XP to 120", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * Each of the 46 small flakes falls 3·speed banner heights per unit of t, wraps at the bottom,
     * and sways ±12 px. Adding w before the % keeps x non-negative whenever rnd·w plus the sway
     * lies between -w and 0, because Java's % keeps the sign of the dividend.
     */
    private static void snow(Graphics2D g, int w, int h, float t) {
        for (int i = 0; i < 46; i++) {
            float speed = 0.35f + Backdrop.rnd(i, 31) * 0.5f;
            float x = (Backdrop.rnd(i, 32) * w + (float) Math.sin(t * Math.PI * 2 + i) * 12f + w) % w;
            float y = (Backdrop.rnd(i, 33) * h + t * h * speed * 3) % h;
            g.setColor(new Color(220, 235, 250, 90 + (int) (Backdrop.rnd(i, 34) * 60)));
            int s = 1 + (int) (Backdrop.rnd(i, 35) * 2);
            g.fillOval((int) x, (int) y, s, s);
        }
        // a few bigger drifting flakes
        for (int i = 0; i < 14; i++) {
            // The 14 larger flakes are 3 or 4 px, fall faster, sway ±22 px at 1.4 times the rate,
            // and are brighter.
            float speed = 0.8f + Backdrop.rnd(i, 41) * 0.6f;
            float x = (Backdrop.rnd(i, 42) * w + (float) Math.sin(t * Math.PI * 2 * 1.4 + i * 2) * 22f + w) % w;
            float y = (Backdrop.rnd(i, 43) * h + t * h * speed * 3) % h;
            g.setColor(new Color(235, 245, 255, 170));
            int s = 3 + (int) (Backdrop.rnd(i, 44) * 2);
            g.fillOval((int) x, (int) y, s, s);
        }
    }

    // =========================== VELMORA =======================

    private static void sceneryVelmora(Graphics2D g, int w, int h, float t) {
        // sky
        g.setPaint(new GradientPaint(0, 0, new Color(0x0A1424), 0, h, new Color(0x140B26)));
        g.fillRect(0, 0, w, h);
        grid(g, w, h, 6);

        // Two ambient glows go down first; the islands follow from far to near.
        Theme.glow(g, w * 0.70f, h * 0.32f, h * 0.85f, Theme.alpha(Theme.CYAN, 40));
        Theme.glow(g, w * 0.44f, h * 1.02f, h * 0.75f, Theme.alpha(Theme.VIOLET, 48));

        // floating islands: rock undersides with grassy tops, bobbing gently
        drawIsland(g, w * 0.50, h * 0.26 + Math.sin(t * Math.PI * 2 * 0.8) * 4, h * 0.11, 0.40f);
        drawIsland(g, w * 0.88, h * 0.46 + Math.sin(t * Math.PI * 2 * 0.6 + 1.4) * 5, h * 0.17, 0.72f);
        drawIsland(g, w * 0.71, h * 0.70 + Math.sin(t * Math.PI * 2 * 0.9 + 2.6) * 4, h * 0.26, 1.0f);

        // a crystal spire on the main island
        double px = w * 0.71, py = h * 0.70 + Math.sin(t * Math.PI * 2 * 0.9 + 2.6) * 4 - h * 0.02;
        drawCrystalSpire(g, px, py, h * 0.34, t);

        wordmark(g, "RUPTURE", "VELMORA", 34, (int) (h * 0.52), (int) (w * 0.44),
                Theme.CYAN, Theme.VIOLET, Theme.CYAN, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Seven classes  ·  awaken at 80  ·  into the Abyss", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * The top slab is a diamond spanning cx ± r and cy ± thick, where thick is 0.48r. The
     * underside hangs from the diamond's left and right points, through its bottom point, to a tip
     * about 1.7r below the centre. Example r 33: thick = 15.84.
     */
    private static void drawIsland(Graphics2D g, double cx, double cy, double r, float opacity) {
        double thick = r * 0.48;
        // 0.40 gives alpha 102; 1.0 is fully opaque.
        int ca = (int) (255 * opacity);
        // underside rock
        Path2D under = new Path2D.Double();
        under.moveTo(cx - r, cy);
        under.lineTo(cx, cy + thick);
        under.lineTo(cx + r, cy);
        under.lineTo(cx + r * 0.2, cy + thick + r * 1.0);
        under.lineTo(cx - r * 0.12, cy + thick + r * 1.22);
        under.closePath();
        // Both gradients carry the island's alpha in their colours, and the outline's alpha
        // argument is 110 times opacity, so a faint island is faint throughout.
        g.setPaint(new GradientPaint((float) cx, (float) (cy + thick), Theme.alpha(new Color(0x2B1B4D), ca),
                (float) cx, (float) (cy + thick + r * 1.2), Theme.alpha(Theme.ROCK_DEEP, ca)));
        g.fill(under);
        // top grass slab
        Path2D top = new Path2D.Double();
        top.moveTo(cx, cy - thick);
        top.lineTo(cx + r, cy);
        top.lineTo(cx, cy + thick);
        top.lineTo(cx - r, cy);
        top.closePath();
        g.setPaint(new GradientPaint((float) (cx - r), (float) (cy - thick), Theme.alpha(Theme.VERDANT, ca),
                (float) (cx + r), (float) (cy + thick), Theme.alpha(new Color(0x2F7FD6), ca)));
        g.fill(top);
        g.setColor(Theme.alpha(Theme.CYAN, (int) (110 * opacity)));
        g.setStroke(new BasicStroke(1.2f));
        g.draw(top);
    }

    private static void drawCrystalSpire(Graphics2D g, double cx, double by, double h, float t) {
        // The glow behind the spire pulses between 75% and 100% of 0.85h, twice per unit of t, and
        // is centred 45% of the way up.
        double half = h * 0.2;
        Theme.glow(g, (float) cx, (float) (by - h * 0.45), (float) (h * 0.85 * (0.75f + 0.25f * (float) Math.sin(t * Math.PI * 4))),
                Theme.alpha(Theme.CYAN, 70));
        // The spire is two triangles sharing the centre axis: the apex is at by - h, the base at
        // by, and the shoulders stick out 0.2h to each side at 66% of the height. The right face
        // uses lighter colours, so the halves read as a lit facet and a shaded one.
        Path2D left = new Path2D.Double();
        left.moveTo(cx, by - h); left.lineTo(cx - half, by - h * 0.34); left.lineTo(cx, by); left.closePath();
        Path2D right = new Path2D.Double();
        right.moveTo(cx, by - h); right.lineTo(cx + half, by - h * 0.34); right.lineTo(cx, by); right.closePath();
        g.setPaint(new GradientPaint((float) cx, (float) (by - h), Theme.CYAN, (float) cx, (float) by, Theme.VIOLET));
        g.fill(left);
        g.setPaint(new GradientPaint((float) cx, (float) (by - h), new Color(0xBDF2FF), (float) cx, (float) by, Theme.alpha(Theme.VIOLET, 210)));
        g.fill(right);
        g.setColor(new Color(255, 255, 255, 150));
        g.setStroke(new BasicStroke(1.2f));
        g.draw(left); g.draw(right);
    }

    /**
     * Thirty motes follow the embers' life cycle: they rise from the bottom to 20 px above the top
     * and sway ±14 px once per life, with an alpha argument that peaks at 150 mid-life. Every
     * fourth mote is cyan.
     */
    private static void motes(Graphics2D g, int w, int h, float t) {
        // cyan motes rising from below
        for (int i = 0; i < 30; i++) {
            float life = ((t * (0.2f + Backdrop.rnd(i, 51) * 0.4f) * 3f) + Backdrop.rnd(i, 52)) % 1f;
            float x = Backdrop.rnd(i, 53) * w + (float) Math.sin(life * Math.PI * 2 + i) * 14f;
            float y = h - life * (h + 20);
            float a = (float) Math.sin(life * Math.PI);
            g.setColor(Theme.alpha(i % 4 == 0 ? Theme.CYAN : new Color(0xBDF2FF), (int) (150 * a)));
            int s = 2 + (int) (Backdrop.rnd(i, 54) * 2);
            g.fillOval((int) x, (int) y, s, s);
        }
    }

    // ========================== THE SHAFT =======================

    private static void sceneryShaft(Graphics2D g, int w, int h, float t) {
        // sky of the deep
        g.setPaint(new GradientPaint(0, 0, new Color(0x1A1020), 0, h, new Color(0x070409)));
        g.fillRect(0, 0, w, h);

        // mountain ridges in layered depth
        int layers = 6;
        // Six ridges from 0.20h down to 0.875h are drawn back to front, so each nearer ridge
        // covers the lower part of the one behind. depth goes from 0 to 1 across the layers,
        // weights the Theme.mix fill, and lowers the rim's alpha argument from 70 to 30.
        for (int l = 0; l < layers; l++) {
            double baseY = h * (0.20 + l * 0.135);
            float depth = (float) l / (layers - 1);
            Path2D ridge = new Path2D.Double();
            ridge.moveTo(0, baseY);
            // The crest is sampled every 40 px. The fill copies the crest and closes it down the
            // right edge and back along the bottom, while only the open crest is stroked.
            for (int x = 0; x <= w; x += 40) {
                double y = baseY + Math.sin(x * 0.009 + l * 1.7) * (h * 0.022);
                ridge.lineTo(x, y);
            }
            Path2D fill = new Path2D.Double(ridge);
            fill.lineTo(w, h); fill.lineTo(0, h); fill.closePath();
            g.setColor(Theme.mix(new Color(0x3D2A4A), Theme.ROCK_DEEP, depth));
            g.fill(fill);
            // pink rim light on the crests, dimmer with depth
            g.setColor(Theme.alpha(Theme.MAGENTA, 70 - (int) (40 * depth)));
            g.setStroke(new BasicStroke(1.2f));
            g.draw(ridge);
        }

        // the shaft itself: a vertical cut into the rock with a ladder
        int shaftX = (int) (w * 0.62), shaftW = (int) (w * 0.10);
        int shaftTop = (int) (h * 0.17);
        g.setPaint(new GradientPaint(0, shaftTop, new Color(0x0A0610), 0, h, Color.BLACK));
        g.fillRect(shaftX, shaftTop, shaftW, h - shaftTop);
        // walls
        g.setColor(Theme.alpha(Theme.MAGENTA, 70));
        g.setStroke(new BasicStroke(1.4f));
        g.drawLine(shaftX, shaftTop, shaftX, h);
        g.drawLine(shaftX + shaftW, shaftTop, shaftX + shaftW, h);
        // cross beams
        g.setColor(new Color(0x3A2942));
        for (int y = shaftTop + 10; y < h; y += 34)
            g.fillRect(shaftX - 4, y, shaftW + 8, 5);
        // ladder rungs and rails
        g.setColor(new Color(0x6B4A7D));
        g.setStroke(new BasicStroke(2f));
        for (int y = shaftTop + 22; y < h; y += 20)
            g.drawLine(shaftX + shaftW / 2 - 9, y, shaftX + shaftW / 2 + 9, y);
        g.drawLine(shaftX + shaftW / 2 - 9, shaftTop + 16, shaftX + shaftW / 2 - 9, h);
        g.drawLine(shaftX + shaftW / 2 + 9, shaftTop + 16, shaftX + shaftW / 2 + 9, h);
        // lantern at the mouth
        Theme.glow(g, shaftX + shaftW / 2f, shaftTop + h * 0.03f, h * 0.4f * (0.82f + 0.18f * (float) Math.sin(t * Math.PI * 7)),
                Theme.alpha(Theme.WARN, 60));

        // ore veins on the cliffs
        for (int i = 0; i < 5; i++) {
            // There are five ore gems. The first three start at 0.08w and spread across a span of
            // 0.46w·rnd. The last two start at 0.78w and spread across 0.16w·rnd, on the far side
            // of the shaft. Colours alternate by index, and each gem is a diamond 2s wide and 2.6s
            // tall over a glow whose size argument is 3.4s.
            float ox = (i < 3) ? 0.08f * w + Backdrop.rnd(i, 61) * w * 0.46f
                    : w * (0.78f + Backdrop.rnd(i, 65) * 0.16f);
            float oy = h * (0.36f + Backdrop.rnd(i, 62) * 0.54f);
            float s = 4 + Backdrop.rnd(i, 63) * 4;
            Color oreCol = (i % 2 == 0) ? Theme.MAGENTA : Theme.CYAN;
            Theme.glow(g, ox, oy, s * 3.4f, Theme.alpha(oreCol, 70));
            Polygon gem = new Polygon(new int[] {(int) ox, (int) (ox + s), (int) ox, (int) (ox - s)},
                    new int[] {(int) (oy - s * 1.3), (int) oy, (int) (oy + s * 1.3), (int) oy}, 4);
            g.setColor(Theme.alpha(oreCol, 230));
            g.fill(gem);
        }

        wordmark(g, "THE", "SHAFT", 34, (int) (h * 0.52), (int) (w * 0.40),
                Theme.MAGENTA, Theme.VIOLET, Theme.MAGENTA, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Levelled zones  ·  rarity loot  ·  dig too deep", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * Uses the same falling and wrapping scheme as snow, with 34 motes that sway ±7 px and have
     * alpha 40 plus up to 60.
     */
    private static void dust(Graphics2D g, int w, int h, float t) {
        for (int i = 0; i < 34; i++) {
            float speed = 0.4f + Backdrop.rnd(i, 71) * 0.7f;
            float x = (Backdrop.rnd(i, 72) * w + (float) Math.sin(t * Math.PI * 2 + i) * 7f + w) % w;
            float y = (Backdrop.rnd(i, 73) * h + t * h * speed * 3) % h;
            g.setColor(new Color(190, 165, 205, 40 + (int) (Backdrop.rnd(i, 74) * 60)));
            int s = 1 + (int) (Backdrop.rnd(i, 75) * 2);
            g.fillOval((int) x, (int) y, s, s);
        }
    }

    // ======================== GUNZ =====================

    private static void sceneryGunz(Graphics2D g, int w, int h, float t) {
        // neon dusk sky
        g.setPaint(new GradientPaint(0, 0, new Color(0x081018), 0, h, new Color(0x0D1620)));
        g.fillRect(0, 0, w, h);
        grid(g, w, h, 8);
        // neon signage glow far back
        Theme.glow(g, w * 0.70f, h * 0.38f, h * 0.9f, Theme.alpha(Theme.CYAN, 46));
        Theme.glow(g, w * 0.18f, h * 1.02f, h * 0.72f, Theme.alpha(new Color(0x3B82F6), 42));

        // skyscraper row silhouettes
        g.setColor(new Color(0x0A1119));
        // There are fourteen buildings, one per fourteenth of the width. Each width is (0.72 +
        // 0.5·rnd) of a slot, so neighbours can overlap, and each height is (0.16 + 0.26·rnd) of
        // the banner.
        for (int i = 0; i < 14; i++) {
            float bx = (i / 14f) * w;
            float bwd = w / 14f * (0.72f + Backdrop.rnd(i, 81) * 0.5f);
            float bh = h * (0.16f + Backdrop.rnd(i, 82) * 0.26f);
            g.fillRect((int) bx, (int) (h - bh), (int) bwd, (int) bh);
            // An antenna is added when rnd is above 0.6. The building colour is set again
            // afterwards, because the next fillRect uses whatever colour is current.
            if (Backdrop.rnd(i, 83) > 0.6f) { // a lit antenna
                g.setStroke(new BasicStroke(1.6f));
                g.setColor(Theme.alpha(Theme.CYAN, 70));
                g.drawLine((int) (bx + bwd / 2), (int) (h - bh), (int) (bx + bwd / 2), (int) (h - bh - h * 0.09));
                g.setColor(new Color(0x0A1119));
            }
        }

        // a stylized katana, center-right
        AffineTransform old = g.getTransform();
        // The katana is drawn in a frame centred at (0.74w, 0.46h) and tilted -34°. The blade runs
        // from -0.28len to its point at 0.70len, the guard sits at -0.32len, and the grip spans
        // -0.52len to -0.32len, all in that frame, before the transform is put back.
        g.translate(w * 0.74, h * 0.46);
        g.rotate(Math.toRadians(-34));
        double len = h * 0.92, thick = h * 0.036;
        Path2D blade = new Path2D.Double();
        blade.moveTo(-len * 0.28, -thick / 2);
        blade.lineTo(len * 0.60, -thick / 2);
        blade.lineTo(len * 0.70, 0);
        blade.lineTo(len * 0.60, thick / 2);
        blade.lineTo(-len * 0.28, thick / 2);
        blade.closePath();
        g.setPaint(new GradientPaint(0, (float) -thick, new Color(0xE8F6FF), 0, (float) thick, new Color(0x7F9BB3)));
        g.fill(blade);
        g.setColor(Theme.alpha(Theme.CYAN, 200));
        g.setStroke(new BasicStroke(1.2f));
        g.draw(blade);
        // hilt + tsuba
        g.setColor(new Color(0x1B2430));
        g.fillRect((int) (-len * 0.32), (int) (-thick * 1.7), (int) (len * 0.045), (int) (thick * 3.4));
        g.setColor(new Color(0x2B3A4A));
        g.fillRoundRect((int) (-len * 0.52), (int) (-thick * 0.75), (int) (len * 0.20), (int) (thick * 1.5), 4, 4);
        g.setTransform(old);

        // speed-dash rings
        float dash = (t * 1.6f) % 1f;
        // dash cycles 1.6 times per unit of t. Three 96° arcs starting at 300° are drawn 4 px
        // apart, with alpha 120·(1 - dash) divided by 1, 2 and 3. Example dash 0: alphas 120, 60
        // and 40.
        g.setStroke(new BasicStroke(2.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < 3; i++) {
            g.setColor(Theme.alpha(Theme.CYAN, Math.max(0, (int) (120 * (1 - dash) / (i + 1)))));
            g.draw(new Arc2D.Double(w * 0.56 + i * 4, h * 0.06 + i * 4, h * 0.82, h * 0.82, 300, 96, Arc2D.OPEN));
        }

        wordmark(g, "RUPTURE", "GUNZ", 34, (int) (h * 0.52), (int) (w * 0.40),
                Theme.SILVER, Theme.CYAN, Theme.CYAN, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Wall-run  ·  dash  ·  k-style duels", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    private static void tracers(Graphics2D g, int w, int h, float t) {
        // dash streaks crossing in both directions
        g.setStroke(new BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Nine streaks. Even indices travel right to left from w + 80 to -80 as life goes from 0
        // to 1, and odd ones travel left to right over the same span. Each line extends len behind
        // its direction of travel and drops 5 px, and its alpha argument peaks at 170 mid-life.
        for (int i = 0; i < 9; i++) {
            float life = ((t * (1.4f + Backdrop.rnd(i, 91) * 1.6f) * 3f) + Backdrop.rnd(i, 92)) % 1f;
            float y = Backdrop.rnd(i, 93) * h;
            boolean left = i % 2 == 0;
            float x = left ? (1 - life) * (w + 160) - 80 : life * (w + 160) - 80;
            float len = 40 + Backdrop.rnd(i, 94) * 50;
            float a = (float) Math.sin(life * Math.PI);
            g.setColor(Theme.alpha(i % 3 == 0 ? new Color(0xBDF2FF) : Theme.CYAN, (int) (170 * a)));
            g.drawLine((int) x, (int) y, (int) (x + (left ? len : -len)), (int) (y + 5));
        }
    }

    // =========================== DIABLO II =========================

    private static void sceneryD2(Graphics2D g, int w, int h, float t) {
        // hellsky
        g.setPaint(new GradientPaint(0, 0, new Color(0x150609), 0, h, new Color(0x2A0A06)));
        g.fillRect(0, 0, w, h);
        // A large fire glow is centred below the bottom edge, so only its upper part lights the
        // scene.
        Theme.glow(g, w * 0.5f, h * 1.12f, h * 1.15f, Theme.alpha(Theme.FIRE, 85));
        // smoke/brimstone haze
        Theme.glow(g, w * 0.72f, h * 0.52f, h * 0.72f, Theme.alpha(Theme.BAD, 55));

        // blasted pillars / arches silhouette
        int pillars = 6;
        // Six arches, one per sixth of the width, each spanning the middle 80% of its slot from
        // 0.30h down to the bottom edge.
        double pw = w / (double) pillars;
        for (int i = 0; i < pillars; i++) {
            double x = i * pw;
            double topY = h * 0.30;
            g.setColor(new Color(0x120508));
            g.fill(arch(x + pw * 0.10, x + pw * 0.90, topY, h));
        }

        // a glowing gate center-right, pulsing
        double gx = w * 0.74;
        // pulse varies from 0.7 to 1.0 at 1.5 cycles per unit of t and scales only the portal
        // glow's size. The portal arch is 0.4h wide, centred at 0.74w, and runs from 0.20h to
        // 0.92h.
        float pulse = 0.85f + 0.15f * (float) Math.sin(t * Math.PI * 3);
        Shape portal = arch(gx - h * 0.2, gx + h * 0.2, h * 0.20, h * 0.92);
        Theme.glow(g, (float) gx, h * 0.58f, h * 0.46f * pulse, Theme.alpha(Theme.EMBER, 110));
        g.setPaint(new GradientPaint(0, h * 0.2f, Theme.alpha(Theme.WARN, 210), 0, h * 0.92f, Theme.alpha(Theme.FIRE, 150)));
        g.fill(portal);
        g.setColor(Theme.alpha(new Color(0xFFD08A), 180));
        g.setStroke(new BasicStroke(1.6f)); g.draw(portal);

        wordmark(g, "CLASSIC", "DIABLO II", 34, (int) (h * 0.52), (int) (w * 0.46),
                Theme.BAD, Theme.EMBER, Theme.FIRE, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Battle.net  ·  open characters  ·  classic ladder", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * The sides rise straight up to springY, which is 0.62·width below the top. Two quadratic
     * curves, with control points above each side at topY + 0.34·width, meet at the apex. Example
     * x0 0, x1 100, topY 30: springY = 92, the controls are (0, 64) and (100, 64), and the apex is
     * (50, 30).
     */
    private static Shape arch(double x0, double x1, double topY, double baseY) {
        double w = x1 - x0, midX = (x0 + x1) / 2, springY = topY + w * 0.62;
        Path2D a = new Path2D.Double();
        a.moveTo(x0, baseY);
        a.lineTo(x0, springY);
        a.quadTo(x0, topY + w * 0.34, midX, topY);
        a.quadTo(x1, topY + w * 0.34, x1, springY);
        a.lineTo(x1, baseY);
        a.closePath();
        return a;
    }

    /**
     * Thirty embers on the same rising cycle as embers, but faster. They sway ±11 px 1.5 times per
     * life, their alpha argument peaks at 170, and every third one uses the warn colour.
     */
    private static void hellEmbers(Graphics2D g, int w, int h, float t) {
        for (int i = 0; i < 30; i++) {
            float life = ((t * (0.3f + Backdrop.rnd(i, 101) * 0.6f) * 4f) + Backdrop.rnd(i, 102)) % 1f;
            float x = (Backdrop.rnd(i, 103) * 1.1f - 0.05f) * w + (float) Math.sin(life * Math.PI * 3 + i) * 11f;
            float y = h - life * (h + 30);
            float a = (float) Math.sin(life * Math.PI);
            g.setColor(Theme.alpha(i % 3 == 0 ? Theme.WARN : Theme.FIRE, (int) (170 * a)));
            int s = 2 + (int) (Backdrop.rnd(i, 104) * 3);
            g.fillOval((int) x, (int) y, s, s);
        }
    }

    // ============================ RUNESCAPE 727 ============================

    private static void sceneryWasteland(Graphics2D g, int w, int h, float t) {
        // heat-haze desert sky: dusk at the rim, brass toward the horizon
        g.setPaint(new GradientPaint(0, 0, new Color(0x1A1008), 0, h, new Color(0x3A2010)));
        g.fillRect(0, 0, w, h);

        // scorched sun, low on the horizon
        float sunX = w * 0.70f, sunY = h * 0.66f;
        // The sun sits low at (0.70w, 0.66h): a wide rust glow, a tighter ochre glow, and a disc
        // 0.26h across, all centred on the same point.
        Theme.glow(g, sunX, sunY, h * 1.15f, Theme.alpha(Theme.RUST, 60));
        Theme.glow(g, sunX, sunY, h * 0.52f, Theme.alpha(Theme.OCHRE, 78));
        g.setColor(Theme.alpha(new Color(0xF2CF8A), 120));
        g.fillOval((int) (sunX - h * 0.13), (int) (sunY - h * 0.13), (int) (h * 0.26), (int) (h * 0.26));

        // jagged obelisks along the horizon
        g.setColor(new Color(0x1D1109));
        // Eleven obelisks start at 0.42w and step 0.62w/11 across, the last at about 0.98w. Each
        // rises from 0.74h to a peak 45% of its width in, and its left and right top corners are
        // lowered by 0.10·rnd and 0.16·rnd of its height.
        for (int i = 0; i < 11; i++) {
            float x = w * 0.42f + (i / 11f) * w * 0.62f;
            float bw = w * 0.035f * (0.6f + Backdrop.rnd(i, 111) * 0.9f);
            float bh = h * (0.14f + Backdrop.rnd(i, 112) * 0.34f);
            float by = h * 0.72f - bh;
            Path2D shard = new Path2D.Double(); // jagged obelisk, never a clean rectangle
            shard.moveTo(x, h * 0.74);
            shard.lineTo(x, by + bh * 0.10 * Backdrop.rnd(i, 113));
            shard.lineTo(x + bw * 0.45, by);
            shard.lineTo(x + bw, by + bh * 0.16 * Backdrop.rnd(i, 114));
            shard.lineTo(x + bw, h * 0.74);
            shard.closePath();
            g.fill(shard);
        }
        // the centrepiece obelisk up close, leaning slightly
        AffineTransform old = g.getTransform();
        g.translate(w * 0.60, h * 0.74);
        g.rotate(Math.toRadians(7));
        g.setColor(new Color(0x241509));
        g.setStroke(new BasicStroke(2.2f));
        g.drawLine(0, 0, 0, (int) (-h * 0.62));
        for (int r = 1; r <= 5; r++) { // rune band etched down the shaft
            int y = (int) (-h * 0.62 * r / 6.0);
            int half = (int) (h * 0.035 * (1 - r / 7.0));
            g.drawLine(-half, y, half, y);
        }
        g.setStroke(new BasicStroke(1f));
        g.drawLine(0, (int) (-h * 0.62), (int) (-h * 0.30), 0); // shadow wedge
        g.drawLine(0, (int) (-h * 0.62), (int) (h * 0.30), 0);
        g.setTransform(old);

        // dune ridges: three layers toward the foreground
        Color[] duneCols = {new Color(0x4A2C14), new Color(0x331D0E), new Color(0x1D1108)};
        // Three dune layers, from 0.74h to 0.91h, with shrinking amplitude, are drawn far to near
        // so each covers the one behind. The path starts at x -4 and closes at w + 8 and h + 4, so
        // no gap shows at the edges, and t·0.5 slowly shifts the main swell.
        for (int l = 0; l < 3; l++) {
            double baseY = h * (0.74 + l * 0.085);
            double amp = h * (0.055 - l * 0.012);
            Path2D dune = new Path2D.Double();
            dune.moveTo(-4, baseY);
            for (int x = 0; x <= w + 8; x += 16) {
                double u = x / (double) w;
                dune.lineTo(x, baseY - Math.sin(u * Math.PI * (2.2 + l) + l * 1.7 + t * 0.5) * amp
                        - Math.sin(u * Math.PI * 7 + l) * amp * 0.28); // wind ripples on the crests
            }
            dune.lineTo(w + 8, h + 4); dune.lineTo(-4, h + 4); dune.closePath();
            g.setColor(duneCols[l]);
            g.fill(dune);
        }

        // ground cracks in the foreground
        g.setColor(Theme.alpha(new Color(0x0D0704), 190));
        g.setStroke(new BasicStroke(1.4f));
        // Seven cracks, each a four-step walk from near the bottom (0.90h plus up to 0.08h·rnd).
        // Each step climbs up to 0.035h·rnd and moves sideways by (rnd - 0.5)·0.07w. The index c·4
        // + k gives every step of every crack its own Backdrop.rnd values.
        for (int c = 0; c < 7; c++) {
            double cx = w * (0.30 + Backdrop.rnd(c, 115) * 0.62), cy = h * (0.90 + Backdrop.rnd(c, 116) * 0.08);
            Path2D crack = new Path2D.Double();
            crack.moveTo(cx, cy);
            for (int k = 0; k < 4; k++) {
                cx += (Backdrop.rnd(c * 4 + k, 117) - 0.5) * w * 0.07;
                cy -= Backdrop.rnd(c * 4 + k, 118) * h * 0.035;
                crack.lineTo(cx, cy);
            }
            g.draw(crack);
        }

        wordmark(g, "RUNESCAPE 727", "WASTELAND", 34, (int) (h * 0.52), (int) (w * 0.42),
                Theme.OCHRE, Theme.RUST, Theme.RUST, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("Full skills  ·  hand-carved world  ·  no tutorial", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    private static void grit(Graphics2D g, int w, int h, float t) {
        // sand shearing across the sky at gust level
        for (int i = 0; i < 30; i++) {
            // Thirty grit streaks blow right to left from w + 60 to -60 over one life, at heights
            // from 0.30h plus 0.68h·rnd, with a small wave. Each streak is 1 px tall and 5 to 18
            // px long plus a fraction, and every fourth uses the sand colour.
            float life = ((t * (0.5f + Backdrop.rnd(i, 119) * 1.4f) * 2.2f) + Backdrop.rnd(i, 120)) % 1f;
            float x = (1f - life) * (w + 120) - 60;
            float y = h * (0.30f + Backdrop.rnd(i, 121) * 0.68f) + (float) Math.sin(life * Math.PI * 3 + i) * h * 0.03f;
            float a = (float) Math.sin(life * Math.PI);
            g.setColor(Theme.alpha(i % 4 == 0 ? Theme.SAND : Theme.ASH, (int) (120 * a)));
            g.fillRect((int) x, (int) y, 5 + (int) (Backdrop.rnd(i, 122) * 14), 1);
        }
    }

    // ===================== COUNTER-STRIKE (1.6 / BOT MATCH) ============

    private static void sceneryCs(Graphics2D g, int w, int h, float t) {
        // dusty noon sky
        g.setPaint(new GradientPaint(0, 0, new Color(0x241A0E), 0, h, new Color(0x0D0906)));
        g.fillRect(0, 0, w, h);
        Theme.glow(g, w * 0.62f, h * 0.30f, h * 1.15f, Theme.alpha(Theme.OCHRE, 58));
        Theme.glow(g, w * 0.20f, h * 1.05f, h * 0.80f, Theme.alpha(Theme.SAND, 22));

        // distant skyline silhouette
        g.setColor(new Color(0x241A0F));
        // Twelve skyline blocks start at 0.30w and spread along 0.74w. Each stands on the street
        // line at 0.70h and is drawn 2 px taller than its height, so it meets the street without a
        // gap.
        for (int i = 0; i < 12; i++) {
            float bx = w * 0.30f + (i / 12f) * w * 0.74f;
            float bw = w * 0.045f * (0.6f + Backdrop.rnd(i, 127) * 0.8f);
            float bh = h * (0.07f + Backdrop.rnd(i, 128) * 0.16f);
            g.fillRect((int) bx, (int) (h * 0.70 - bh), (int) bw, (int) bh + 2);
        }
        // asphalt street
        double streetY = h * 0.70;
        g.setPaint(new GradientPaint(0, (float) streetY, new Color(0x453320), 0, h, new Color(0x18110A)));
        g.fillRect(0, (int) streetY, w, h - (int) streetY + 2);

        // ---------- the de_ hallway ----------
        double hx = w * 0.52, hw = w * 0.50, hy = h * 0.10;
        double doorW = hw * 0.26;
        double doorX = hx + hw * 0.34, doorY = hy + h * 0.22;
        // doorway: arched opening with warm light bleeding through
        Path2D door = new Path2D.Double();
        door.moveTo(doorX, h * 0.94);
        door.lineTo(doorX, doorY + doorW / 2);
        // The half circle starts at 180°, the left end, with a -180° extent, so it sweeps over the
        // top to the right end. Appending with connect set to true joins it to the left jamb, so
        // the outline is one continuous arch.
        door.append(new Arc2D.Double(doorX, doorY, doorW, doorW, 180, -180, Arc2D.OPEN), true);
        door.lineTo(doorX + doorW, h * 0.94);
        door.closePath();
        g.setPaint(new GradientPaint(0, (float) doorY, new Color(0xFFF0CC), 0, (float) (h * 0.94), new Color(0x8A5F2A)));
        // The door is painted before the wall, and the wall is an Area with the door subtracted,
        // so neither the wall fill nor the bricks cover the lit opening.
        g.fill(door);
        Theme.glow(g, (float) (doorX + doorW / 2), (float) (doorY + doorW * 0.7), (float) (doorW * 1.6), Theme.alpha(new Color(0xFFE7B0), 90));

        // wall face with mortar grid
        Area wall = new Area(new Rectangle2D.Double(hx, hy, hw, h * 0.94 - hy));
        wall.subtract(new Area(door));
        g.setPaint(new GradientPaint(0, (float) hy, new Color(0x6D5330), 0, (float) (h * 0.94), new Color(0x211809)));
        g.fill(wall);
        // brick courses, clipped to the wall
        Shape wallClip = g.getClip();
        g.clip(wall);
        double brickH = 19, brickW = hw * 0.11;
        int rowIdx = 0;
        // Rows are 19 px tall, and odd rows start half a brick to the left so the joints stagger.
        for (double ry = hy; ry < h * 0.94; ry += brickH, rowIdx++) {
            double offset = (rowIdx % 2 == 0) ? 0 : -brickW * 0.5;
            int col = 0;
            for (double rx = hx + offset; rx < hx + hw; rx += brickW, col++) {
                // Each brick's three channels shift by one shared offset, (int)(rnd·26) - 13, and
                // clamp keeps them within 0..255.
                int shade = (int) (Backdrop.rnd(rowIdx * 13 + col, 129) * 26) - 13;
                // The alpha falls from 130 at the top of the wall to 70 at its base, so a brick
                // halfway down gets 100.
                g.setColor(new Color(
                        clamp(0x6D + shade), clamp(0x53 + shade), clamp(0x30 + shade),
                        (int) (70 + 60 * (1 - (ry - hy) / (h * 0.94 - hy)))));
                // Insetting each brick 1 px on every side leaves gaps where the wall fill shows
                // through as mortar.
                g.fillRect((int) rx + 1, (int) ry + 1, (int) brickW - 2, (int) brickH - 2);
            }
        }
        g.setColor(Theme.alpha(new Color(0x1A1206), 120));
        g.setStroke(new BasicStroke(1f));
        for (double ry = hy; ry < h * 0.94; ry += brickH) g.drawLine((int) hx, (int) ry, (int) (hx + hw), (int) ry);
        // graffiti on the wall
        Graphics2D gg = (Graphics2D) g.create();
        gg.setColor(Theme.alpha(new Color(0x160E05), 165));
        gg.setFont(Theme.font(Font.BOLD, (int) (h * 0.34)));
        gg.rotate(Math.toRadians(-7), hx + hw * 0.14, h * 0.52);
        gg.drawString("A", (int) (hx + hw * 0.06), (int) (h * 0.60));
        gg.dispose();
        // darkening toward the bottom of the wall
        g.setPaint(new GradientPaint(0, (float) (hy + (h * 0.94 - hy) * 0.45), new Color(0, 0, 0, 0),
                0, (float) (h * 0.94), new Color(0, 0, 0, 150)));
        // A gradient from transparent, 45% of the way down the wall, to alpha 150 at its base
        // darkens the lower wall over the bricks and the letter.
        g.fillRect((int) hx, (int) hy, (int) hw, (int) (h * 0.94 - hy));
        g.setClip(wallClip);
        // cornice
        g.setColor(Theme.alpha(new Color(0xE4C286), 130));
        g.setStroke(new BasicStroke(2f));
        g.drawLine((int) hx, (int) hy, (int) (hx + hw), (int) hy);

        // wooden supply crates
        int[][] crates = {{0, 0}, {1, 0}, {0, 1}};
        double cSize = h * 0.19, cx0 = w * 0.40, cy0 = h * 0.90;
        g.setColor(new Color(0, 0, 0, 90));
        // One shared shadow ellipse under the stack is drawn first, so the crates cover it.
        g.fillOval((int) (cx0 - cSize * 0.15), (int) (cy0 - cSize * 0.10), (int) (cSize * 2.4), (int) (cSize * 0.3));
        for (int[] c : crates) {
            double px = cx0 + c[0] * cSize, py = cy0 - (c[1] + 1) * cSize;
            // Each crate gets a diagonal gradient, a 2.4 px border and two diagonals that form an
            // X.
            g.setPaint(new GradientPaint((float) px, (float) py, new Color(0x9A7743), (float) (px + cSize), (float) (py + cSize), new Color(0x40300F)));
            g.fillRect((int) px, (int) py, (int) cSize, (int) cSize);
            g.setColor(new Color(0x1F1608));
            g.setStroke(new BasicStroke(2.4f));
            g.drawRect((int) px, (int) py, (int) cSize, (int) cSize);
            g.drawLine((int) px, (int) py, (int) (px + cSize), (int) (py + cSize));
            g.drawLine((int) (px + cSize), (int) py, (int) px, (int) (py + cSize));
        }
        // ammo case
        double ax = w * 0.31, ay = h * 0.79, asz = h * 0.15, ah = h * 0.10;
        // The ammo case sits at (0.31w, 0.79h) and measures 0.15h by 0.10h. csDust places its
        // flashing light at ax + 0.78·asz and ay + 0.72·ah, written there as absolute fractions,
        // so moving or resizing this case means changing those numbers too.
        g.setColor(new Color(0, 0, 0, 90));
        g.fillOval((int) (ax - asz * 0.10), (int) (ay + ah * 0.86), (int) (asz * 1.2), (int) (ah * 0.34));
        g.setColor(new Color(0x30363E));
        g.fillRoundRect((int) ax, (int) ay, (int) asz, (int) ah, 5, 5);
        g.setColor(new Color(0x1B2027));
        g.fillRect((int) (ax + asz * 0.12), (int) (ay + ah * 0.22), (int) (asz * 0.44), (int) (ah * 0.40));
        g.setColor(new Color(0x3F4A58));
        g.setStroke(new BasicStroke(1.8f));
        g.drawLine((int) (ax + asz * 0.8), (int) ay, (int) (ax + asz * 0.94), (int) (ay - ah * 0.55));

        wordmark(g, "COUNTER-STRIKE", "RUPTURE CS", 34, (int) (h * 0.52), (int) (w * 0.34),
                Theme.SAND, Theme.GUNMETAL, Theme.OCHRE, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("1.6 on ReHLDS  ·  bots fill the server  ·  PC + phone", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    /**
     * Keeps a colour channel within 0..255: -5 gives 0 and 300 gives 255.
     */
    private static int clamp(int c) { return c < 0 ? 0 : (c > 255 ? 255 : c); }

    private static void csDust(Graphics2D g, int w, int h, float t) {
        for (int i = 0; i < 22; i++) {
            // Twenty-two dust motes drift right to left across w + 90 near the ground, starting at
            // 0.55h plus 0.42h·rnd, and their alpha argument peaks at 70.
            float life = ((t * (0.4f + Backdrop.rnd(i, 123) * 1.0f) * 2f) + Backdrop.rnd(i, 124)) % 1f;
            float x = (1f - life) * (w + 90) - 45;
            float y = h * (0.55f + Backdrop.rnd(i, 125) * 0.42f) + (float) Math.sin(life * Math.PI * 2 + i) * h * 0.02f;
            float a = (float) Math.sin(life * Math.PI);
            g.setColor(Theme.alpha(Theme.SAND, (int) (70 * a)));
            int s = 1 + (int) (Backdrop.rnd(i, 126) * 3);
            g.fillOval((int) x, (int) y, s, s);
        }
        // periodic red flash next to the ammo case
        float flash = (t * 5.5f) % 1f;
        // flash cycles 5.5 times per unit of t, and the light shows only during the first 22% of
        // each cycle. Across that window its glow size and alpha fall linearly to zero. Example
        // flash 0.11: factor 0.5, glow alpha 75, dot alpha 115.
        if (flash < 0.22f) {
            // These coordinates equal the ammo case's ax + 0.78·asz and ay + 0.72·ah from
            // sceneryCs, so the flash lands on the face of the case.
            float fx = (float) (w * 0.31 + h * 0.117), fy = h * 0.862f;
            Theme.glow(g, fx, fy, h * 0.10f * (1 - flash / 0.22f), Theme.alpha(Theme.BAD, (int) (150 * (1 - flash / 0.22f))));
            g.setColor(Theme.alpha(new Color(0xFF5A5A), (int) (230 * (1 - flash / 0.22f))));
            g.fillOval((int) fx - 3, (int) fy - 3, 6, 6);
        }
    }

    // =========================== STARCRAFT: BROOD WAR ===================

    private static void sceneryStarcraft(Graphics2D g, int w, int h, float t) {
        // void sky
        g.setPaint(new GradientPaint(0, 0, new Color(0x05060F), 0, h, new Color(0x0A1024)));
        g.fillRect(0, 0, w, h);
        Theme.glow(g, w * 0.68f, h * 0.30f, h * 1.10f, Theme.alpha(Theme.VOID_BLUE, 44));
        Theme.glow(g, w * 0.84f, h * 0.62f, h * 0.66f, Theme.alpha(Theme.PLASMA, 32));
        // starfield
        for (int i = 0; i < 60; i++) {
            // Sixty stars cover the top 82% of the height. Each twinkles at its own rate of 1 to 4
            // cycles per unit of t, its alpha swinging between 0 and 110, and stars with rnd above
            // 0.85 are 2 px.
            float x = Backdrop.rnd(i, 131) * w, y = Backdrop.rnd(i, 132) * h * 0.82f;
            float tw = 0.5f + 0.5f * (float) Math.sin(t * Math.PI * 2 * (1 + Backdrop.rnd(i, 133) * 3) + i);
            g.setColor(new Color(220, 232, 255, (int) (110 * tw)));
            int s = Backdrop.rnd(i, 134) > 0.85f ? 2 : 1;
            g.fillOval((int) x, (int) y, s, s);
        }

        // ---------- planet horizon ----------
        double pr = h * 2.3, pcx = w * 0.50, pcy = h * 0.92 + pr;
        // The planet is a circle of radius 2.3h whose top sits at 0.92h, so only a shallow cap
        // shows along the bottom. Its fill is clipped to the circle and the clip is then put back.
        // The outline and a glow at the top point add the atmosphere rim.
        Ellipse2D planet = new Ellipse2D.Double(pcx - pr, pcy - pr, pr * 2, pr * 2);
        Shape planetClip = g.getClip();
        g.clip(planet);
        g.setPaint(new GradientPaint(0, (float) (pcy - pr), new Color(0x24487E), 0, h, new Color(0x081026)));
        g.fillRect(0, 0, w, h);
        g.setClip(planetClip);
        g.setColor(Theme.alpha(Theme.FROST, 130));
        g.setStroke(new BasicStroke(1.6f));
        g.draw(planet);
        Theme.glow(g, (float) pcx, (float) (pcy - pr), h * 0.55f, Theme.alpha(Theme.VOID_BLUE, 60));

        // ---------- pulsing light column down to the surface ----------
        double px = w * 0.60;
        float pulse = 0.8f + 0.2f * (float) Math.sin(t * Math.PI * 4);
        g.setPaint(new GradientPaint(0, 0, Theme.alpha(Theme.PLASMA, 0), 0, (float) (h * 0.92), Theme.alpha(Theme.PLASMA, (int) (110 * pulse))));
        Path2D storm = new Path2D.Double();
        storm.moveTo(px - h * 0.05, 0); storm.lineTo(px + h * 0.05, 0);
        storm.lineTo(px + h * 0.15, h * 0.92); storm.lineTo(px - h * 0.15, h * 0.92); storm.closePath();
        g.fill(storm);
        Theme.glow(g, (float) px, h * 0.92f, h * 0.34f * pulse, Theme.alpha(Theme.PLASMA, 120));
        // flattened hexagon ring at the impact point
        g.setColor(Theme.alpha(Theme.PLASMA, 200));
        g.setStroke(new BasicStroke(1.8f));
        Path2D ring = new Path2D.Double();
        // Six points at 60° steps on an ellipse with radii 0.17h and 0.055h make a hexagon
        // squashed flat, as if it lay on the surface.
        for (int i = 0; i < 6; i++) {
            double ang = Math.PI / 3 * i;
            double tx = px + Math.cos(ang) * h * 0.17, ty = h * 0.92 + Math.sin(ang) * h * 0.055;
            if (i == 0) ring.moveTo(tx, ty); else ring.lineTo(tx, ty);
        }
        ring.closePath(); g.draw(ring);

        // ---------- wraith class silhouette ----------
        AffineTransform old = g.getTransform();
        // The ship is drawn in its own frame at (0.80w, 0.34h), tilted -11°. Its hull is a
        // five-point shape 0.62h long with the nose at +0.5·wLen, and three running lights and a
        // glow sit at the tail, 0.18·wThick apart.
        g.translate(w * 0.80, h * 0.34);
        g.rotate(Math.toRadians(-11));
        double wLen = h * 0.62, wThick = h * 0.13;
        Path2D wraith = new Path2D.Double();
        wraith.moveTo(-wLen * 0.5, -wThick * 0.2);
        wraith.lineTo(wLen * 0.28, -wThick * 0.5);
        wraith.lineTo(wLen * 0.5, 0);
        wraith.lineTo(wLen * 0.28, wThick * 0.5);
        wraith.lineTo(-wLen * 0.5, wThick * 0.3);
        wraith.closePath();
        g.setPaint(new GradientPaint(0, (float) -wThick, new Color(0x44557D), 0, (float) wThick, new Color(0x101932)));
        g.fill(wraith);
        g.setColor(Theme.alpha(Theme.FROST, 90));
        g.setStroke(new BasicStroke(1.1f));
        g.draw(wraith);
        // running lights
        g.setColor(Theme.alpha(Theme.PLASMA, 210));
        for (int i = -1; i <= 1; i++) g.fillOval((int) (-wLen * 0.52), (int) (i * wThick * 0.18) - 2, 5, 5);
        Theme.glow(g, (float) (-wLen * 0.55), 0, (float) (wThick * 1.1), Theme.alpha(Theme.PLASMA, 90));
        g.setTransform(old);

        wordmark(g, "BROOD WAR", "RUPTURE SC", 34, (int) (h * 0.52), (int) (w * 0.34),
                Theme.PLASMA, Theme.FROST, Theme.PLASMA, t);
        g.setFont(Theme.font(Font.PLAIN, 14));
        g.setColor(Theme.TEXT_DIM);
        g.drawString("1.16.1  ·  melee, UMS and custom maps  ·  your own copy", 34, (int) (h * 0.52) + 26);
        vignette(g, w, h);
    }

    private static void warpMotes(Graphics2D g, int w, int h, float t) {
        // cx matches the light column's x in sceneryStarcraft, so the motes rise inside it. They
        // climb from the surface at 0.92h up by 0.95h, and their sideways offset of up to ±0.15h
        // shrinks to 30% of that as life reaches 1, following the column's narrowing toward the
        // top.
        double cx = w * 0.60;
        for (int i = 0; i < 24; i++) {
            float life = ((t * (0.5f + Backdrop.rnd(i, 135) * 0.9f) * 3.5f) + Backdrop.rnd(i, 136)) % 1f;
            float y = (float) (h * 0.92 - life * h * 0.95);
            float x = (float) (cx + (Backdrop.rnd(i, 137) * 2 - 1) * (float) (h * 0.15 * (1 - life * 0.7)));
            float a = (float) Math.sin(life * Math.PI);
            g.setColor(Theme.alpha(i % 4 == 0 ? Theme.FROST : Theme.PLASMA, (int) (190 * a)));
            int s = 1 + (int) (Backdrop.rnd(i, 138) * 3);
            g.fillOval((int) x, (int) y, s, s);
        }
    }

    // ================================================================

    private static void vignette(Graphics2D g, int w, int h) {
        // Darkens the top 35% from alpha 70 to clear, and the bottom 30% from clear to alpha 90.
        // Example h 300: the top band covers 0 to 105 and the bottom band 210 to 300. Each scenery
        // method calls this last, before any particles.
        g.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 70), 0, h * 0.35f, new Color(0, 0, 0, 0)));
        g.fillRect(0, 0, w, (int) (h * 0.35f));
        g.setPaint(new GradientPaint(0, h - h * 0.30f, new Color(0, 0, 0, 0), 0, h, new Color(0, 0, 0, 90)));
        g.fillRect(0, (int) (h - h * 0.30f), w, (int) (h * 0.30f));
    }

    // -- per-game icons for the side rail ------------------------------

    public static void railIcon(Graphics2D g, GameDef game, int x, int y, int s) {
        // A bitmap from Art.icon takes priority. A null result falls through to the vector icon
        // for the game, and a game with no branch gets the mark without blades.
        BufferedImage real = Art.icon(game);
        if (real != null) {
            // a bitmap icon exists for this game; prefer it over the vector fallback
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(real, x, y, s, s, null);
        } else if (game == GameDef.PVP) {
            mark(g, x, y, s, Theme.VIOLET, Theme.MAGENTA, false);
        } else if (game == GameDef.BG) {
            mark(g, x, y, s, Theme.VIOLET, Theme.CYAN, true);
        } else if (game == GameDef.WASTELAND) {
            dune(g, x, y, s, Theme.RUST, Theme.OCHRE);
        } else if (game == GameDef.WOW) {
            snowflake(g, x, y, s, Theme.FROST);
        } else if (game == GameDef.VELMORA) {
            crystal(g, x, y, s, Theme.CYAN, Theme.VIOLET);
        } else if (game == GameDef.SHAFT) {
            pickaxe(g, x, y, s, Theme.MAGENTA);
        } else if (game == GameDef.CS) {
            bomb(g, x, y, s, Theme.OCHRE);
        } else if (game == GameDef.GUNZ) {
            reticle(g, x, y, s, Theme.CYAN);
        } else if (game == GameDef.SC) {
            beacon(g, x, y, s, Theme.PLASMA, Theme.VOID_BLUE);
        } else if (game == GameDef.D2) {
            flame(g, x, y, s, Theme.BAD);
        } else if (game == GameDef.RP) {
            wheel(g, x, y, s, Theme.CYAN, Theme.PLASMA);
        } else {
            mark(g, x, y, s, Theme.VIOLET, Theme.CYAN, false);
        }
    }

    /** A heavy ring with a hub and three spokes. */
    public static void wheel(Graphics2D g, int x, int y, int s, Color a, Color b) {
        // Uses the same 128-unit grid as mark: a ring of radius 48 with an 11-unit stroke, a
        // 22-unit hub, and spokes 9 units wide. Example s 64: u is 0.5, the ring radius is 24 px
        // and the stroke is 5.5 px.
        AffineTransform old = g.getTransform(); g.translate(x, y);
        double u = s / 128.0, cx = s / 2.0, r = 48 * u;
        // The diagonal gradient from a to b applies to the ring, the hub and the spokes alike.
        g.setPaint(new GradientPaint(0, 0, a, s, s, b));
        g.setStroke(new BasicStroke((float) (11 * u), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new Ellipse2D.Double(cx - r, cx - r, r * 2, r * 2));
        g.fill(new Ellipse2D.Double(cx - 11 * u, cx - 11 * u, 22 * u, 22 * u)); // hub
        g.setStroke(new BasicStroke((float) (9 * u), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Spokes point at 90°, 210° and 330°; since y grows downward, 90° points straight down.
        // Each runs from 10 units out to 5 units inside the ring radius.
        for (int i = 0; i < 3; i++) {
            double ang = Math.toRadians(90 + i * 120);
            g.draw(new Line2D.Double(cx + Math.cos(ang) * 10 * u, cx + Math.sin(ang) * 10 * u,
                    cx + Math.cos(ang) * (r - 5 * u), cx + Math.sin(ang) * (r - 5 * u)));
        }
        g.setTransform(old);
    }

    private static void dune(Graphics2D g0, int x, int y, int s, Color a, Color b) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The clip limits drawing to the area above cy, 62% of the way down, so the circle centred
        // on cy shows only its upper half, as a setting sun. The clip is cleared before the ridge
        // line is drawn, and all changes happen on a copy that is disposed.
        int cx = x + s / 2, cy = y + (int) (s * 0.62);
        g.setClip(x, y, s, cy - y);
        g.setPaint(new GradientPaint(x, y, b, x, cy, a));
        g.fillOval(cx - (int) (s * 0.26), cy - (int) (s * 0.26), (int) (s * 0.52), (int) (s * 0.52));
        g.setClip(null);
        g.setColor(a);
        g.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        GeneralPath back = new GeneralPath();
        back.moveTo(x + 2, cy + s * 0.18);
        // The ridge is two quadratic curves running from the left edge, through the centre, to the
        // right edge, each end 2 px inside the box.
        back.quadTo(x + s * 0.28, cy - s * 0.06, cx, cy + s * 0.10);
        back.quadTo(x + s * 0.74, cy + s * 0.24, x + s - 2, cy + s * 0.04);
        g.draw(back);
        g.dispose();
    }

    private static void bomb(Graphics2D g0, int x, int y, int s, Color acc) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The case is 68% by 46% of s, placed 16% in and 30% down. The handle rises from its top
        // centre to 14% of s, then slants to 85% across, 3 px below the top.
        int bx = x + (int) (s * 0.16), by = y + (int) (s * 0.30), bw = (int) (s * 0.68), bh = (int) (s * 0.46);
        g.setColor(acc);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawRoundRect(bx, by, bw, bh, 5, 5);                                   // the case
        g.fillOval(bx + bw / 2 - 2, by + bh / 2 - 2, 4, 4);                      // latch
        g.drawLine(bx + bw / 2, by, bx + bw / 2, y + (int) (s * 0.14));          // handle base
        g.drawLine(bx + bw / 2, y + (int) (s * 0.14), bx + (int) (bw * 0.85), y + 3);
        g.dispose();
    }
    private static void beacon(Graphics2D g0, int x, int y, int s, Color a, Color b) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double cx = x + s / 2.0, cy = y + s / 2.0, r = s * 0.44;
        GeneralPath hex = new GeneralPath();
        for (int i = 0; i < 6; i++) {
            // Starting the angle at -π/2 puts the first vertex straight up, giving a hexagon of
            // radius 0.44s with points at the top and bottom.
            double ang = Math.PI / 3 * i - Math.PI / 2;
            double px = cx + Math.cos(ang) * r, py = cy + Math.sin(ang) * r;
            if (i == 0) hex.moveTo(px, py); else hex.lineTo(px, py);
        }
        hex.closePath();
        g.setColor(b);
        g.setStroke(new BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(hex);
        // The core is an upward triangle inside the hexagon, from 0.46r above the centre to 0.40r
        // below it. Its vertical a-to-b gradient spans the hexagon's full height.
        Polygon core = new Polygon(
                new int[] {(int) cx, (int) (cx + r * 0.46), (int) (cx - r * 0.46)},
                new int[] {(int) (cy - r * 0.46), (int) (cy + r * 0.40), (int) (cy + r * 0.40)}, 3);
        g.setPaint(new GradientPaint((float) cx, (float) (cy - r), a, (float) cx, (float) (cy + r), b));
        g.fill(core);
        g.dispose();
    }

    private static void crystal(Graphics2D g0, int x, int y, int s, Color a, Color b) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The gem is a diamond inset 2 px at the top and bottom and 3 px at the sides. A white
        // line down its centre splits it into two facets.
        int cx = x + s / 2, top = y + 2, bot = y + s - 2;
        Polygon gem = new Polygon(new int[] {cx, x + s - 3, cx, x + 3},
                new int[] {top, y + s / 2, bot, y + s / 2}, 4);
        g.setPaint(new GradientPaint(x, top, a, x + s, bot, b));
        g.fill(gem);
        g.setColor(new Color(255, 255, 255, 120));
        g.setStroke(new BasicStroke(1.4f));
        g.drawLine(cx, top, cx, bot);
        g.dispose();
    }

    private static void pickaxe(Graphics2D g0, int x, int y, int s, Color acc) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(acc);
        g.setStroke(new BasicStroke(2.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The handle runs from near the top right to near the bottom left. The head is an open arc
        // from 20° to 160° across the top of the box.
        g.drawLine(x + s - 7, y + 5, x + 7, y + s - 4);
        g.draw(new Arc2D.Double(x + 3, y + 2, s - 8, s - 10, 20, 140, Arc2D.OPEN));
        g.dispose();
    }

    private static void reticle(Graphics2D g0, int x, int y, int s, Color acc) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(acc);
        g.setStroke(new BasicStroke(2.2f));
        // p is the padding: the circle is inset by p on every side, and four ticks of length p
        // fill the gap between the circle and the box edge at the top, bottom, left and right.
        int p = 4, cx = x + s / 2, cy = y + s / 2;
        g.drawOval(x + p, y + p, s - 2 * p, s - 2 * p);
        g.drawLine(cx, y, cx, y + p);
        g.drawLine(cx, y + s - p, cx, y + s);
        g.drawLine(x, cy, x + p, cy);
        g.drawLine(x + s - p, cy, x + s, cy);
        g.fillOval(cx - 2, cy - 2, 4, 4);
        g.dispose();
    }

    private static void flame(Graphics2D g0, int x, int y, int s, Color acc) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        GeneralPath f = new GeneralPath();
        int cx = x + s / 2;
        // Two mirrored cubic curves from the top point down to the centre of the base form the
        // flame. The gradient goes from acc at the bottom to a pale warm colour at the top.
        f.moveTo(cx, y + 2);
        f.curveTo(x + s - 3, y + s * 0.38, x + s - 5, y + s - 3, cx, y + s - 2);
        f.curveTo(x + 5, y + s - 3, x + 3, y + s * 0.38, cx, y + 2);
        f.closePath();
        g.setPaint(new GradientPaint(x, y + s, acc, x, y, new Color(255, 210, 120)));
        g.fill(f);
        g.dispose();
    }
}
