/*
 * Holds the launcher's fixed palette, font lookups and small static painting helpers that
 * components call while painting. A component usually wraps its graphics with aa first, then
 * builds colours through mix and alpha and reads phase each frame to drive animation. phase is the
 * only mutable state; it is volatile, so a value written by one thread is seen on the next paint.
 */
package rupture.launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

/**
 * The launcher's palette, fonts and shared painting helpers, plus the
 * running {@link #phase} clock that animated surfaces read.
 */
public final class Theme {
    // Backgrounds and panels.
    public static final Color BASE0 = new Color(0x0B0D12);
    public static final Color BASE1 = new Color(0x120A1F);
    public static final Color PANEL = new Color(0x11141C);
    public static final Color PANEL_HI = new Color(0x171B26);
    public static final Color LINE = new Color(0x262C3C);

    public static final Color TEXT = new Color(0xE8EDF5);
    public static final Color TEXT_DIM = new Color(0x9AA5B8);
    public static final Color TEXT_FAINT = new Color(0x5C6577);

    // Accents.
    public static final Color VIOLET = new Color(0x7C3AED);
    public static final Color CYAN = new Color(0x22D3EE);
    public static final Color MAGENTA = new Color(0xA855F7);
    public static final Color SILVER = new Color(0xCBD5E1);

    public static final Color GOOD = new Color(0x34D399);
    public static final Color BAD = new Color(0xF87171);
    public static final Color WARN = new Color(0xFBBF24);
    public static final Color EMBER = new Color(0xFF8A3D);
    public static final Color FIRE = new Color(0xFF5A1F);

    public static final Color ROCK = new Color(0x2A1C33);
    public static final Color ROCK_DEEP = new Color(0x0D0714);
    public static final Color VERDANT = new Color(0x3AD9C0);

    // Frost family.
    public static final Color FROST = new Color(0x60C8F0);
    public static final Color FROST_DEEP = new Color(0x2563A8);
    public static final Color ICE_BG0 = new Color(0x071018);
    public static final Color ICE_BG1 = new Color(0x0B1C2C);

    public static final Color RUST = new Color(0xD06A2C);
    public static final Color OCHRE = new Color(0xD9A441);
    public static final Color ASH = new Color(0x8A8378);
    public static final Color SAND = new Color(0xE0B473);
    public static final Color GUNMETAL = new Color(0x7C8A9C);
    public static final Color PLASMA = new Color(0x53F2A0);
    public static final Color VOID_BLUE = new Color(0x4A6CF7);

    /** The shared animation phase, 0→1 per cycle; every repaint reads the live value. */
    public static volatile float phase;

    /**
     * Builds a new Font on every call; nothing is cached, so callers that paint often create a
     * fresh instance each time.
     */
    public static Font font(final int style, final int size) {
        return new Font("Segoe UI", style, size);
    }

    /** Semibold type — falls back to bold where absent. */
    public static Font semibold(final int size) {
        Font f = new Font("Segoe UI Semibold", Font.PLAIN, size);
        // When the semibold face is not installed, the created font reports a different family
        // name, so this comparison is what triggers the bold fallback.
        if (!"Segoe UI Semibold".equals(f.getFamily())) f = font(Font.BOLD, size);
        return f;
    }

    /**
     * Sets the hints on the given context and returns that same object, so a caller can wrap
     * gr.create() inline; disposing it stays the caller's job.
     */
    public static Graphics2D aa(final Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        return g;
    }

    /**
     * Keeps the red, green and blue and replaces only alpha, which must be 0 to 255 or the Color
     * constructor throws.
     */
    public static Color alpha(final Color c, final int a) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
    }

    public static Color mix(final Color a, final Color b, final float t) {
        // t is clamped to 0..1, so out-of-range weights never push channels past either endpoint.
        // For example, blending black toward white at 0.16 gives 255 × 0.16 = 40.8, truncated to
        // 40 on each of R, G and B.
        final float k = Math.max(0f, Math.min(1f, t));
        return new Color(
                (int) (a.getRed() + (b.getRed() - a.getRed()) * k),
                (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * k),
                (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * k),
                (int) (a.getAlpha() + (b.getAlpha() - a.getAlpha()) * k));
    }

    /** A radial light pool fading from {@code c} to transparent. */
    public static void glow(final Graphics2D g, final float cx, final float cy,
                            final float radius, final Color c) {
        // RadialGradientPaint rejects a radius that is not positive, so such calls draw nothing
        // instead of throwing.
        if (radius <= 0) return;
        g.setPaint(new RadialGradientPaint(
                new Point2D.Float(cx, cy), radius,
                new float[] { 0f, 1f },
                new Color[] { c, alpha(c, 0) }));
        // Fills the square that bounds the circle, with corners truncated to int; the radial paint
        // stays set on g afterwards.
        g.fillOval((int) (cx - radius), (int) (cy - radius),
                (int) (radius * 2), (int) (radius * 2));
    }

    private Theme() { }

}
