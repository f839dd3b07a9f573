package rupture.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A rounded, hand-painted button with a two-colour gradient, a border and a
 * smooth hover lift.
 */
final class RoundButton extends JComponent {
    String text;
    Color accentA;
    Color accentB;
    Color textColor = Color.WHITE;
    final int fontSize;
    final Runnable onClick;
    Runnable onClickOverride;
    float hover;      // animated 0..1 hover intensity (lift + glow)
    boolean over;
    boolean down;
    private final Timer hoverTimer;

    RoundButton(final String text, final Color a, final Color b, final int fontSize, final Runnable onClick) {
        this.text = text;
        this.accentA = a;
        this.accentB = b;
        this.fontSize = fontSize;
        this.onClick = onClick;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent e) {
                // There is no repaint here; the hover timer repaints as hover eases toward 1.
                over = true;
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                over = false;
                // Leaving also cancels a press, so dragging off the button and releasing does not
                // click.
                down = false;
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                down = true;
                repaint();
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                // A click needs both the press and the release over an enabled button.
                final boolean click = down;
                down = false;
                repaint();
                // The override, when set, takes precedence over the fixed handler.
                if (click && over && isEnabled()) {
                    final Runnable action = onClickOverride != null ? onClickOverride : onClick;
                    if (action != null) action.run();
                }
            }
        });
        // Ease hover toward its target on a 33 ms timer rather than snapping; it runs while the
        // button is on screen, so a closed dialog's buttons are not kept alive by it.
        hoverTimer = new Timer(33, e -> {
            final float target = over ? 1f : 0f;
            if (Math.abs(hover - target) > 0.01f) {
                // Each tick closes 30% of the remaining gap: 0, 0.3, 0.51, 0.657 and so on. It
                // stops within 0.01 of the target after about 13 ticks, roughly 430 ms.
                hover += (target - hover) * 0.30f;
                repaint();
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        hoverTimer.start();
    }

    @Override
    public void removeNotify() {
        hoverTimer.stop();
        super.removeNotify();
    }

    @Override
    protected void paintComponent(final Graphics gr) {
        // Painting on a copy keeps the hints and paints set here out of the caller's Graphics; the
        // copy is disposed at the end.
        final Graphics2D g = Theme.aa((Graphics2D) gr.create());
        final int w = getWidth(), h = getHeight();
        final float ph = Theme.phase;
        // A button is two-tone exactly when its two accents differ.
        final boolean twoTone = !accentA.equals(accentB);

        // Surface: two-tone buttons get a gradient that slides on a sine of
        // the shared phase; single-tone ones a fixed fill.
        Color ca = accentA, cb = accentB;
        if (!isEnabled()) {
            // Disabled buttons sink 65% toward the panel colour and skip the hover brightening.
            ca = Theme.mix(ca, Theme.PANEL, 0.65f);
            cb = Theme.mix(cb, Theme.PANEL, 0.65f);
        } else {
            ca = Theme.mix(ca, Color.WHITE, hover * 0.16f);
            cb = Theme.mix(cb, Color.WHITE, hover * 0.16f);
        }
        if (down) {
            ca = Theme.mix(ca, Color.BLACK, 0.18f);
            cb = Theme.mix(cb, Color.BLACK, 0.18f);
        }
        if (!twoTone) {
            g.setPaint(new GradientPaint(0, 0, ca, w, 0, cb));
        } else {
            // flow swings by ±0.45 w once per phase cycle. The gradient spans 1.5 w, so at rest
            // its ends sit a quarter width beyond each edge.
            final float flow = (float) Math.sin(ph * Math.PI * 2) * w * 0.45f;
            g.setPaint(new GradientPaint(-w * 0.25f + flow, 0, ca,
                    w * 1.25f + flow, 0, cb));
        }
        g.fillRoundRect(0, 0, w, h, 12, 12);

        if (twoTone && isEnabled()) {
            // Specular sheen at the top edge...
            g.setPaint(new GradientPaint(
                    0, 0, new Color(255, 255, 255, 46),
                    0, h / 2f, new Color(255, 255, 255, 0)));
            g.fillRoundRect(2, 2, w - 4, h / 2, 10, 10);
            // ...and a pulsing light-seam along the bottom.
            g.setColor(Theme.alpha(accentB, 90 + (int) (50 * Math.sin(ph * Math.PI * 4))));
            g.drawLine(8, h - 2, w - 8, h - 2);
        }

        // Single-tone buttons get the plain line colour; two-tone ones a
        // white border that brightens with hover.
        g.setColor(!twoTone
                ? Theme.alpha(Theme.LINE, 200)
                : Theme.alpha(Color.WHITE, (int) (40 + hover * 50)));
        g.setStroke(new BasicStroke(1.2f));
        g.drawRoundRect(0, 0, w - 1, h - 1, 12, 12);

        g.setFont(Theme.font(Font.BOLD, fontSize));
        final FontMetrics fm = g.getFontMetrics();
        g.setColor(isEnabled() ? textColor : Theme.TEXT_FAINT);
        // A baseline at (h + ascent − descent) / 2 centres the glyphs vertically; for example, h
        // 40, ascent 14 and descent 4 give a baseline of 25.
        g.drawString(text,(w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
    }
}
