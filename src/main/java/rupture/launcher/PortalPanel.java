/*
 * Paints a multi-page portal (home, hiscores, store, vote and account) into one Swing surface,
 * reading each page's data, loading flag and error from the shared Portal object and sending every
 * user action back to it. Each paint clears and rebuilds the list of clickable regions, and the
 * mouse listeners use that list to dispatch releases and to pick the cursor. Scrolling is split in
 * two: the wheel moves a clamped target, and tick eases the drawn offset toward it. The clamp
 * limit comes from the content height that the previous paint returned. The account form's real
 * text fields and two buttons are hidden, shown and positioned by layoutFields, which runs on
 * show, doLayout, secondary clicks, and from paint when the login state has changed.
 */
package rupture.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

/**
 * The whole portal — every page is painted directly into one surface.
 *
 * Only the account form's text fields and its two buttons are real components. Cards, tables, tabs
 * and the other buttons are painted by hand. Hit-testing is a simple list that's rebuilt every paint.
 */
final class PortalPanel extends JComponent {

    /**
     * Height of the fixed header strip. Body content is translated below it, and both hit
     * rectangles and field positions add it to content y.
     */
    private static final int HEADER_H = 54;
    /**
     * Horizontal inset of the rounded card from the component's left and right edges.
     */
    private static final int PAD = 4;

    /**
     * Source of page data, login state and notices; every button action is delegated to it.
     */
    private final Portal portal;
    private Portal.Page page = Portal.Page.HOME;

    /**
     * Drawn scroll offset, moved a quarter of the way toward scrollTarget on each tick. Both
     * values are reset to 0 when the page changes.
     */
    private float scrollY;          // eased
    private float scrollTarget;
    /**
     * Content height returned by the last page painter. clamp and paintScrollbar read it, so the
     * scroll range always reflects the previous paint.
     */
    private int contentH;

    /// One clickable region for the last paint. Rebuilt every paint.
    private final List<Hot> hots = new ArrayList<>();
    /**
     * Bounds are stored in component coordinates, so they can be tested directly against mouse
     * event points.
     */
    private record Hot(Rectangle bounds, Runnable action) {}

    // ---- account form state ------------------------------------------------------------------
    private boolean registerMode;
    /**
     * The false argument makes field() build a plain JTextField; the password boxes come from
     * pass().
     */
    private final JTextField loginUser = field(false);
    private final JPasswordField loginPass = pass();
    private final JTextField regUser = field(false);
    private final JTextField regEmail = field(false);
    private final JPasswordField regPass = pass();
    private final JPasswordField regPass2 = pass();
    private final JPasswordField curPass = pass();
    private final JPasswordField newPass = pass();
    private final JPasswordField newPass2 = pass();
    /**
     * Their labels are rewritten by layoutFields to suit the current form state.
     */
    private final RoundButton primaryBtn;
    private final RoundButton secondaryBtn;

    PortalPanel(Portal portal) {
        this.portal = portal;
        // Non-opaque, so Swing paints whatever lies behind before the translucent card fill.
        setOpaque(false);

        primaryBtn = new RoundButton("SIGN IN", Theme.VIOLET, Theme.CYAN, 13, this::onPrimary);
        secondaryBtn = new RoundButton("CREATE ACCOUNT", Theme.PANEL_HI, Theme.PANEL_HI, 12, this::onSecondary);
        // Dimmed label, so the secondary action reads as less prominent than the gradient primary
        // button.
        secondaryBtn.textColor = Theme.TEXT_DIM;

        // Every form component becomes a child here but starts hidden. Only layoutFields decides
        // which ones are shown.
        for (JComponent c : new JComponent[]{loginUser, loginPass, regUser, regEmail, regPass, regPass2,
                curPass, newPass, newPass2, primaryBtn, secondaryBtn}) {
            add(c);
            c.setVisible(false);
        }
        // Enter submits the form.
        for (JTextComponent tc : new JTextComponent[]{loginUser, loginPass, regUser, regEmail,
                regPass, regPass2, curPass, newPass, newPass2}) {
            // JPasswordField extends JTextField, so all nine fields get this listener, and
            // pressing Enter in any of them runs onPrimary.
            if (tc instanceof JTextField tf) tf.addActionListener(e -> onPrimary());
        }

        addMouseWheelListener(e -> {
            // Each wheel notch moves the target 46 px. For example, a target of 100 with rotation
            // 2 becomes 192 before clamping.
            scrollTarget = clamp(scrollTarget + e.getWheelRotation() * 46f);
            repaint();
        });
        addMouseListener(new MouseAdapter() {
            @Override public void mouseReleased(MouseEvent e) {
                // Iterate over a copy of the hit regions.
                for (Hot h : new ArrayList<>(hots)) {
                    if (h.bounds.contains(e.getPoint())) {
                        h.action.run();
                        repaint();
                        return;
                    }
                }
            }
        });
        addMouseMotionListener(new MouseAdapter() {
            @Override public void mouseMoved(MouseEvent e) {
                boolean over = false;
                for (Hot h : new ArrayList<>(hots)) {
                    if (h.bounds.contains(e.getPoint())) {
                        over = true;
                        break;
                    }
                }
                // Shows the hand cursor over any registered region. The real buttons and fields
                // are child components and get their own mouse events.
                setCursor(Cursor.getPredefinedCursor(over ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * Resets scroll, register mode and the notice only on an actual page change. Re-showing the
     * current page still calls portal.ensure, relayouts and repaints.
     */
    void show(Portal.Page next) {
        if (page != next) {
            page = next;
            scrollTarget = 0;
            scrollY = 0;
            registerMode = false;
            portal.clearNotice();
        }
        portal.ensure(next);
        layoutFields();
        repaint();
    }

    /**
     * Read-only view of the current page for callers.
     */
    Portal.Page page() { return page; }

    void tick() {
        // Each tick closes 25% of the remaining gap: going from 0 toward 100 gives 25, then 43.75,
        // then 57.8. It stops once within 0.4 px, so it can settle just short of the target. It
        // only moves scrollY and does not repaint.
        if (Math.abs(scrollTarget - scrollY) > 0.4f) scrollY += (scrollTarget - scrollY) * 0.25f;
    }

    private float clamp(float v) {
        // The largest allowed offset is contentH minus the visible body height, floored at 0. With
        // contentH 900 and height 654, the view is 600 and the maximum is 300. So -46 clamps to 0
        // and 350 clamps to 300.
        return Math.max(0, Math.min(Math.max(0, contentH - (getHeight() - HEADER_H)), v));
    }

    // ---- fields ------------------------------------------------------------------------------

    private static JTextField field(boolean hidden) {
        // With hidden true this returns a password field typed as JTextField; every call in this
        // class passes false.
        JTextField f = hidden ? new JPasswordField() : new JTextField();
        style(f);
        return f;
    }

    private static JPasswordField pass() {
        JPasswordField f = new JPasswordField();
        style(f);
        return f;
    }

    /**
     * Shared look for all nine fields. The compound border adds 10 px of inner padding on the left
     * and right inside a 1 px rounded line.
     */
    private static void style(JTextField f) {
        f.setBackground(Theme.PANEL_HI);
        f.setForeground(Theme.TEXT);
        f.setCaretColor(Theme.CYAN);
        f.setSelectionColor(Theme.alpha(Theme.VIOLET, 140));
        f.setSelectedTextColor(Color.WHITE);
        f.setFont(Theme.font(Font.PLAIN, 13));
        f.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(Theme.LINE, 1, true), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
    }

    /**
     * Ignored off the account page. The action depends on state: change password when signed in,
     * register in register mode, otherwise log in.
     */
    private void onPrimary() {
        if (page != Portal.Page.ACCOUNT) return;
        if (portal.loggedIn()) {
            portal.changePassword(text(curPass), text(newPass), text(newPass2));
            // The password boxes are emptied right after the call, whatever the portal does with
            // the request.
            curPass.setText(""); newPass.setText(""); newPass2.setText("");
        } else if (registerMode) {
            portal.register(text(regUser), text(regEmail), text(regPass), text(regPass2));
        } else {
            portal.login(text(loginUser), text(loginPass));
            // Only the password is cleared after a login attempt, so the username stays filled in
            // for a retry.
            loginPass.setText("");
        }
    }

    /**
     * Signs out when logged in; otherwise toggles between the sign-in and register forms. A
     * relayout follows because the set of visible fields changes.
     */
    private void onSecondary() {
        if (page != Portal.Page.ACCOUNT) return;
        if (portal.loggedIn()) {
            portal.logout();
        } else {
            registerMode = !registerMode;
            portal.clearNotice();
        }
        layoutFields();
        repaint();
    }

    /**
     * Trims the text, so leading and trailing spaces are dropped from passwords as well as
     * usernames.
     */
    private static String text(JTextComponent c) { return c.getText().trim(); }

    // ---- layout: park the account fields where the next paint will draw them -----------------

    private int formTop() {
        // Content y of the first field. It is lower when signed in, to leave room above it for the
        // 56 px info cards drawn at y 18.
        return portal.loggedIn() ? 134 : 92;
    }

    /**
     * The number of captions sets how many field rows the form has, and so where the buttons and
     * notice go.
     */
    private String[] captions() {
        if (portal.loggedIn()) return new String[]{"Current password", "New password", "Repeat new password"};
        return registerMode
                ? new String[]{"Username", "Email", "Password", "Repeat password"}
                : new String[]{"Username or email", "Password"};
    }

    /**
     * For register mode the result is 92 + 4·54 + 52 = 360; when signed in it is 134 + 3·54 + 52 =
     * 348.
     */
    private int formBottom() {
        // 52 covers the button row. For sign-in this is 92 + 2·54 + 52 = 252.
        return formTop() + FORM_GAP * captions().length + 52; // fields + the button row
    }

    /**
     * Vertical distance between the tops of consecutive fields; FIELD_H is each field's height.
     */
    private static final int FORM_GAP = 54;
    private static final int FIELD_H = 32;

    /**
     * Hides everything first, so fields from another mode never linger. It returns early off the
     * account page or before the component has a width.
     */
    private void layoutFields() {
        for (JComponent c : new JComponent[]{loginUser, loginPass, regUser, regEmail, regPass, regPass2,
                curPass, newPass, newPass2, primaryBtn, secondaryBtn}) {
            c.setVisible(false);
        }
        if (page != Portal.Page.ACCOUNT || getWidth() == 0) return;

        int x = 24;
        // Fields are at most 320 px wide; narrower panels keep a 40 px right margin. For example,
        // a width of 300 gives 236.
        int w = Math.min(320, getWidth() - x - 40);
        // Uses component coordinates, with HEADER_H added to the content y that paintAccount uses
        // for the captions.
        int y = HEADER_H + formTop();
        String[] caps = captions();
        if (portal.loggedIn()) {
            place(curPass, x, y, w);
            place(newPass, x, y + FORM_GAP, w);
            place(newPass2, x, y + FORM_GAP * 2, w);
            primaryBtn.text = "UPDATE PASSWORD";
            secondaryBtn.text = "SIGN OUT";
        } else if (registerMode) {
            place(regUser, x, y, w);
            place(regEmail, x, y + FORM_GAP, w);
            place(regPass, x, y + FORM_GAP * 2, w);
            place(regPass2, x, y + FORM_GAP * 3, w);
            primaryBtn.text = "CREATE ACCOUNT";
            secondaryBtn.text = "BACK TO SIGN IN";
        } else {
            place(loginUser, x, y, w);
            place(loginPass, x, y + FORM_GAP, w);
            primaryBtn.text = "SIGN IN";
            secondaryBtn.text = "CREATE ACCOUNT";
        }
        // Buttons sit 4 px above the slot after the last field. For sign-in: y = 54 + 92 = 146,
        // and by = 146 + 108 − 4 = 250.
        int by = y + FORM_GAP * caps.length - 4;
        primaryBtn.setBounds(x, by, 190, 38);
        // The secondary button is 4 px shorter and starts 2 px lower, which centres it vertically
        // against the primary button.
        secondaryBtn.setBounds(x + 202, by + 2, 150, 34);
        primaryBtn.setVisible(true);
        secondaryBtn.setVisible(true);
    }

    private void place(JComponent c, int x, int y, int w) {
        c.setBounds(x, y, w, FIELD_H);
        c.setVisible(true);
    }

    /**
     * Replaces the default layout: whenever Swing lays out this container, the form children are
     * positioned by layoutFields.
     */
    @Override public void doLayout() {
        layoutFields();
    }

    // ---- paint -------------------------------------------------------------------------------

    @Override
    protected void paintComponent(Graphics g) {
        // The fields get parked by doLayout, but the login/logout swap happens without a resize,
        // so repark here whenever that state has changed.
        if (page == Portal.Page.ACCOUNT && portal.loggedIn() != laidOutLoggedIn) {
            // laidOutLoggedIn starts false, so the first account paint while signed in triggers
            // one relayout.
            laidOutLoggedIn = portal.loggedIn();
            layoutFields();
        }

        // Cleared before drawing. Each hot or hotButton call below re-adds a region, so between
        // paints clicks use exactly what was last drawn.
        hots.clear();
        // A copy of the Graphics, so stroke, paint and font changes don't leak to the caller; it
        // is disposed at the end.
        Graphics2D g2 = Theme.aa((Graphics2D) g.create());
        int w = getWidth(), h = getHeight();

        // One rounded card holds the whole page.
        g2.setColor(Theme.alpha(Theme.PANEL, 190));
        g2.fillRoundRect(PAD, 0, w - PAD * 2, h, 16, 16);
        g2.setColor(Theme.alpha(Theme.LINE, 170));
        g2.setStroke(new BasicStroke(1.2f));
        g2.drawRoundRect(PAD, 0, w - PAD * 2 - 1, h - 1, 16, 16);

        paintHeader(g2, w);

        // The page body is clipped to the card and offset by the scroll position.
        Graphics2D body = (Graphics2D) g2.create();
        // Clips to the card interior below the header, then shifts content y 0 to the header
        // bottom minus the rounded scroll. For example, scrollY 120.4 gives a translation of 54 −
        // 120 = −66.
        body.clipRect(PAD + 1, HEADER_H, w - PAD * 2 - 2, h - HEADER_H - 1);
        body.translate(0, HEADER_H - Math.round(scrollY));
        // Each page painter returns the content-coordinate y where its content ends.
        int contentBottom = switch (page) {
            case HISCORES -> paintHiscores(body, w);
            case STORE -> paintStore(body, w);
            case VOTE -> paintVote(body, w);
            case ACCOUNT -> paintAccount(body, w);
            default -> paintHome(body, w);
        };
        body.dispose();
        // Saved for clamp and the scrollbar, which both read it before the next paint.
        this.contentH = contentBottom;

        // Drawn on the unclipped, untranslated Graphics, so the bar stays fixed while the content
        // scrolls.
        paintScrollbar(g2, w, h);
        g2.dispose();
    }

    // ---- header ------------------------------------------------------------------------------

    private void paintHeader(Graphics2D g, int w) {
        g.setFont(Theme.semibold(17));
        g.setColor(Theme.TEXT);
        g.drawString(title(), 24, 34);

        g.setFont(Theme.font(Font.PLAIN, 11));
        g.setColor(Theme.TEXT_FAINT);
        // The x offset is measured with the 17 pt title font rather than the current 11 pt one,
        // plus a 2 px gap; subtitles also begin with two spaces.
        g.drawString(subtitle(), 26 + g.getFontMetrics(Theme.semibold(17)).stringWidth(title()), 34);

        // Account chip, top right.
        String who = portal.loggedIn() ? portal.accountName() : "Not signed in";
        Color dot = portal.loggedIn() ? Theme.GOOD : Theme.TEXT_FAINT;
        g.setFont(Theme.semibold(12));
        // 24 px on the left holds the dot and its gap, and 8 px pads the right side.
        int chipW = g.getFontMetrics().stringWidth(who) + 32;
        int chipX = w - PAD - 20 - chipW;
        g.setColor(Theme.alpha(Theme.PANEL_HI, 220));
        g.fillRoundRect(chipX, 14, chipW, 26, 13, 13);
        g.setColor(Theme.alpha(dot, 120));
        g.drawRoundRect(chipX, 14, chipW, 26, 13, 13);
        g.setColor(dot);
        g.fillOval(chipX + 11, 24, 7, 7);
        g.setColor(Theme.TEXT_DIM);
        g.drawString(who, chipX + 24, 32);

        g.setColor(Theme.alpha(Theme.LINE, 150));
        // One-pixel divider on the header's last row.
        g.drawLine(18, HEADER_H - 1, w - PAD - 14, HEADER_H - 1);
    }

    private String title() {
        return switch (page) {
            case HISCORES -> "Hiscores";
            case STORE -> "Store";
            case VOTE -> "Vote";
            case ACCOUNT -> portal.loggedIn() ? "Your account" : "Sign in";
            default -> "Home";
        };
    }

    private String subtitle() {
        return switch (page) {
            case HISCORES -> "  live from the website";
            case STORE -> "  checkout opens in your browser";
            case VOTE -> "  every 12 hours, per site";
            case ACCOUNT -> portal.loggedIn() ? "  signed in" : "  or create one";
            default -> "  " + hostLabel();
        };
    }

    /**
     * Drops everything up to and including the first "//", which removes a scheme prefix. A base
     * without "//" is returned unchanged.
     */
    private static String hostLabel() {
        String b = Api.base();
        int cut = b.indexOf("//");
        return cut >= 0 ? b.substring(cut + 2) : b;
    }

    // ---- home --------------------------------------------------------------------------------

    private int paintHome(Graphics2D g, int w) {
        int y = 22;
        var stats = portal.stats.data;
        // "Loading…" appears only when no earlier data exists, so older stats stay visible during
        // a reload.
        if (portal.stats.loading && stats == null) return message(g, w, y, "Loading…", false);
        if (stats == null) return message(g, w, y,
                portal.stats.error != null ? portal.stats.error : "The site is not reachable right now.", true);

        // Headline numbers as stat cards.
        String[][] cards = {
                {"PLAYERS RANKED", group(Json.str(stats, "totalPlayers", "0"))},
                {"TOTAL XP", group(Json.str(stats, "totalXp", "0"))},
                {"HIGHEST TOTAL", group(Json.str(stats, "highestTotal", "0"))},
                {"MAXED ACCOUNTS", group(Json.str(stats, "maxedAccounts", "0"))},
        };
        // Four cards share the width left after the 40 px margins and three 12 px gaps. With w =
        // 900: (900 − 8 − 40 − 36) / 4 = 204.
        int cardW = (w - PAD * 2 - 40 - 12 * 3) / 4;
        for (int i = 0; i < cards.length; i++) {
            int cx = 24 + i * (cardW + 12);
            g.setColor(Theme.alpha(Theme.PANEL_HI, 210));
            g.fillRoundRect(cx, y, cardW, 66, 12, 12);
            g.setColor(Theme.alpha(Theme.LINE, 150));
            g.drawRoundRect(cx, y, cardW, 66, 12, 12);
            g.setFont(Theme.font(Font.PLAIN, 10));
            g.setColor(Theme.TEXT_FAINT);
            g.drawString(cards[i][0], cx + 12, y + 20);
            g.setFont(Theme.semibold(19));
            g.setColor(Theme.TEXT);
            g.drawString(ellipsize(g, cards[i][1], cardW - 24), cx + 12, y + 47);
        }
        // 66 px card height plus a 24 px gap.
        y += 90;

        // The top of the ladder.
        g.setFont(Theme.font(Font.BOLD, 11));
        g.setColor(Theme.TEXT_FAINT);
        g.drawString("TOP OF THE LADDER", 24, y);
        y += 14;

        var rows = portal.hiscores.data;
        if (rows == null) {
            // Called from paint, so it repeats on every home paint until hiscore rows arrive.
            portal.ensure(Portal.Page.HISCORES);
            g.setFont(Theme.font(Font.PLAIN, 12));
            g.setColor(Theme.TEXT_FAINT);
            g.drawString("Loading…", 24, y + 20);
            y += 40;
        } else {
            // The home ladder shows at most the first five rows.
            int shown = Math.min(5, rows.size());
            for (int i = 0; i < shown; i++) y = paintLadderRow(g, w, y, rows.get(i));
            if (shown == 0) {
                g.setFont(Theme.font(Font.PLAIN, 12));
                g.setColor(Theme.TEXT_FAINT);
                g.drawString("No ranked players yet.", 24, y + 20);
                y += 34;
            }
        }

        y += 14;
        // Links to the full site and the full hiscores.
        int bw = 150;
        hotButton(g, 24, y, bw, 34, "OPEN FULL SITE", () -> LaunchOps.openUrl(Api.base()));
        hotButton(g, 24 + bw + 12, y, bw, 34, "ALL HISCORES", () -> show(Portal.Page.HISCORES));
        y += 34 + 20;
        return y;
    }

    /**
     * Alternates the shade by rank parity, colours ranks 1–3 with WARN, and right-aligns the XP 16
     * px from the row edge. It returns y + 34: a 30 px row plus a 4 px gap.
     */
    private int paintLadderRow(Graphics2D g, int w, int y, Portal.HiscoreRow row) {
        int x = 24, rw = w - PAD * 2 - 40;
        g.setColor(Theme.alpha(Theme.PANEL_HI, row.rank % 2 == 0 ? 120 : 180));
        g.fillRoundRect(x, y, rw, 30, 8, 8);

        g.setFont(Theme.semibold(12));
        g.setColor(row.rank <= 3 ? Theme.WARN : Theme.TEXT_FAINT);
        g.drawString("#" + row.rank, x + 12, y + 20);

        g.setColor(Theme.TEXT);
        g.drawString(ellipsize(g, row.name, 200), x + 52, y + 20);

        g.setFont(Theme.font(Font.PLAIN, 12));
        g.setColor(Theme.TEXT_DIM);
        String xp = row.xp + " xp";
        g.drawString(xp, x + rw - 16 - g.getFontMetrics().stringWidth(xp), y + 20);
        return y + 34;
    }

    // ---- hiscores ----------------------------------------------------------------------------

    private int paintHiscores(Graphics2D g, int w) {
        int y = 18;

        // One tab per hiscore table.
        int x = 24;
        g.setFont(Theme.semibold(11));
        for (int i = 0; i < Portal.TABLES.length; i++) {
            String label = Portal.TABLES[i].toUpperCase();
            int pw = g.getFontMetrics().stringWidth(label) + 22;
            // The tab whose index equals portal.table is highlighted.
            boolean on = portal.table == i;
            g.setColor(on ? Theme.alpha(Theme.VIOLET, 190) : Theme.alpha(Theme.PANEL_HI, 200));
            g.fillRoundRect(x, y, pw, 26, 13, 13);
            g.setColor(on ? Color.WHITE : Theme.TEXT_DIM);
            g.drawString(label, x + 11, y + 18);
            // The lambda needs an effectively final copy of the loop index.
            final int idx = i;
            hot(x, y, pw, 26, () -> portal.selectTable(idx));
            x += pw + 8;
        }
        y += 44;

        var rows = portal.hiscores.data;
        // As on home, the loading message appears only when no earlier rows exist.
        if (portal.hiscores.loading && rows == null) return message(g, w, y, "Loading…", false);
        if (rows == null) return message(g, w, y,
                portal.hiscores.error != null ? portal.hiscores.error : "Hiscores are not available.", true);
        if (rows.isEmpty()) return message(g, w, y, "This table has no entries yet.", false);

        int x2 = 24;
        int rw = w - PAD * 2 - 40;
        // Column headers
        g.setFont(Theme.font(Font.BOLD, 10));
        g.setColor(Theme.TEXT_FAINT);
        g.drawString("RANK", x2 + 12, y);
        g.drawString("NAME", x2 + 62, y);
        // LEVEL and MODE sit at fixed offsets from the right edge; XP is right-aligned, matching
        // the row values below.
        g.drawString("LEVEL", x2 + rw - 250, y);
        g.drawString("MODE", x2 + rw - 180, y);
        g.drawString("XP", x2 + rw - 16 - g.getFontMetrics().stringWidth("XP"), y);
        // Rows start 10 px below the header baseline.
        y += 10;

        for (Portal.HiscoreRow row : rows) {
            g.setColor(Theme.alpha(Theme.PANEL_HI, row.rank % 2 == 0 ? 110 : 170));
            g.fillRoundRect(x2, y, rw, 28, 8, 8);
            g.setFont(Theme.semibold(12));
            g.setColor(row.rank <= 3 ? Theme.WARN : Theme.TEXT_FAINT);
            g.drawString("#" + row.rank, x2 + 12, y + 19);
            g.setColor(Theme.TEXT);
            g.drawString(ellipsize(g, row.name, 240), x2 + 62, y + 19);
            g.setFont(Theme.font(Font.PLAIN, 12));
            g.setColor(Theme.TEXT_DIM);
            g.drawString(String.valueOf(row.level), x2 + rw - 250, y + 19);

            g.setColor(modeColor(row.mode));
            g.drawString(row.mode, x2 + rw - 180, y + 19);

            g.setColor(Theme.TEXT_DIM);
            g.drawString(row.xp, x2 + rw - 16 - g.getFontMetrics().stringWidth(row.xp), y + 19);
            // 28 px row plus a 3 px gap.
            y += 31;
        }
        return y + 16;
    }

    /**
     * Null falls back to TEXT_DIM, and any unlisted mode to TEXT_FAINT.
     */
    private static Color modeColor(String mode) {
        if (mode == null) return Theme.TEXT_DIM;
        return switch (mode) {
            case "Iron" -> Theme.SILVER;
            case "Hardcore" -> Theme.BAD;
            case "Group Iron" -> Theme.FROST;
            default -> Theme.TEXT_FAINT;
        };
    }

    // ---- store -------------------------------------------------------------------------------

    private int paintStore(Graphics2D g, int w) {
        int y = 20;
        var cat = portal.store.data;
        if (portal.store.loading && cat == null) return message(g, w, y, "Loading the store…", false);
        if (cat == null) return message(g, w, y,
                portal.store.error != null ? portal.store.error : "The store is not available.", true);
        // An empty catalogue still offers a link to the online store. The 54 px return covers the
        // 34 px button plus spacing.
        if (cat.items.isEmpty()) {
            y = message(g, w, y, "This store has no products listed yet.", false);
            hotButton(g, 24, y, 170, 34, "OPEN STORE ONLINE", () -> LaunchOps.openUrl(Api.base() + "/store"));
            return y + 54;
        }

        if (!portal.loggedIn()) {
            g.setFont(Theme.font(Font.PLAIN, 12));
            g.setColor(Theme.WARN);
            g.drawString("Sign in on the Account tab to buy — browsing works either way.", 24, y + 4);
            y += 22;
        }

        int x = 24, rw = w - PAD * 2 - 40;
        // Items appear grouped under categories, in the categories' order. Categories with no
        // items are skipped, and items matching no category id are not drawn.
        for (Portal.Category c : cat.categories) {
            List<Portal.StoreItem> inCat = new ArrayList<>();
            // Scans the full item list once per category.
            for (Portal.StoreItem it : cat.items) if (it.category == c.id) inCat.add(it);
            if (inCat.isEmpty()) continue;

            g.setFont(Theme.font(Font.BOLD, 11));
            g.setColor(Theme.TEXT_FAINT);
            g.drawString(c.name.toUpperCase(), x, y + 12);
            y += 24;

            for (Portal.StoreItem it : inCat) y = paintStoreItem(g, x, y, rw, it);
            y += 10;
        }
        return y + 16;
    }

    private int paintStoreItem(Graphics2D g, int x, int y, int rw, Portal.StoreItem item) {
        // Cards are 44 px tall, or 58 px when there is a description line.
        int h = item.description.isEmpty() ? 44 : 58;
        g.setColor(Theme.alpha(Theme.PANEL_HI, 190));
        g.fillRoundRect(x, y, rw, h, 10, 10);
        g.setColor(Theme.alpha(Theme.LINE, 130));
        g.drawRoundRect(x, y, rw, h, 10, 10);

        g.setFont(Theme.semibold(13));
        g.setColor(Theme.TEXT);
        // rw − 260 keeps the name and description clear of the price block and the BUY button.
        g.drawString(ellipsize(g, item.name, rw - 260), x + 14, y + 22);
        if (!item.description.isEmpty()) {
            g.setFont(Theme.font(Font.PLAIN, 11));
            g.setColor(Theme.TEXT_FAINT);
            g.drawString(ellipsize(g, item.description, rw - 260), x + 14, y + 40);
        }

        // Price block: the effective price, with the original struck through below it when discounted.
        int priceRight = x + rw - 112;
        g.setFont(Theme.semibold(14));
        g.setColor(Theme.GOOD);
        String now = money(item.effectivePrice());
        g.drawString(now, priceRight - g.getFontMetrics().stringWidth(now), y + 22);

        if (item.discount > 0) {
            g.setFont(Theme.font(Font.PLAIN, 11));
            g.setColor(Theme.TEXT_FAINT);
            String was = money(item.price);
            int ww = g.getFontMetrics().stringWidth(was);
            g.drawString(was, priceRight - ww, y + 38);
            // The strike line at y + 34 crosses the 11 pt original price drawn at baseline y + 38.
            g.drawLine(priceRight - ww, y + 34, priceRight, y + 34);
        }

        // Centres the button vertically: (h − 30) / 2 is 7 for a 44 px card and 14 for a 58 px
        // one.
        hotButton(g, x + rw - 96, y + (h - 30) / 2, 82, 30, "BUY", () -> portal.buy(item));
        return y + h + 8;
    }

    // ---- vote --------------------------------------------------------------------------------

    private int paintVote(Graphics2D g, int w) {
        int y = 20;
        // Signed-out users see only a prompt and a button that switches to the account page.
        if (!portal.loggedIn()) {
            y = message(g, w, y, "Sign in to see your vote cooldowns and collect rewards.", false);
            hotButton(g, 24, y, 150, 34, "GO TO SIGN IN", () -> show(Portal.Page.ACCOUNT));
            return y + 54;
        }
        var sites = portal.vote.data;
        if (portal.vote.loading && sites == null) return message(g, w, y, "Checking your cooldowns…", false);
        if (sites == null) return message(g, w, y,
                portal.vote.error != null ? portal.vote.error : "Vote sites are not available.", true);
        if (sites.isEmpty()) return message(g, w, y, "No vote sites are configured.", false);

        int x = 24, rw = w - PAD * 2 - 40;
        for (Portal.VoteSite site : sites) {
            g.setColor(Theme.alpha(Theme.PANEL_HI, 190));
            g.fillRoundRect(x, y, rw, 56, 10, 10);
            g.setColor(Theme.alpha(Theme.LINE, 130));
            g.drawRoundRect(x, y, rw, 56, 10, 10);

            g.setFont(Theme.semibold(13));
            g.setColor(Theme.TEXT);
            g.drawString(ellipsize(g, site.title, rw - 200), x + 14, y + 24);

            // Progress bar — green when ready, otherwise a violet-to-magenta fill.
            int barW = rw - 150;
            g.setColor(Theme.alpha(Theme.BASE0, 190));
            g.fillRoundRect(x + 14, y + 34, barW, 8, 4, 4);
            // Progress is clamped to 0–100 before becoming a fraction, and a ready site forces it
            // full. For example, 37.5 gives 0.375, so a 500 px track fills 187 px.
            float frac = site.ready ? 1f : (float) Math.max(0.0, Math.min(100.0, site.progress)) / 100f;
            // The gradient spans the whole track, so a partly filled bar shows only its starting
            // colours.
            g.setPaint(new GradientPaint(x + 14, 0, site.ready ? Theme.GOOD : Theme.VIOLET,
                    x + 14 + barW, 0, site.ready ? Theme.CYAN : Theme.MAGENTA));
            // At least 4 px wide, so an empty bar still shows a sliver.
            g.fillRoundRect(x + 14, y + 34, Math.max(4, (int) (barW * frac)), 8, 4, 4);

            g.setFont(Theme.font(Font.PLAIN, 11));
            g.setColor(site.ready ? Theme.GOOD : Theme.TEXT_FAINT);
            g.drawString(site.ready ? "Ready to vote" : "Available in " + site.timeLeft, x + 14 + barW + 10, y + 42);

            // Only a ready site registers a click region. The cooldown box is painted without one,
            // so it neither reacts nor shows the hand cursor.
            if (site.ready) {
                hotButton(g, x + rw - 110, y + 13, 96, 30, "VOTE", () -> portal.openVote(site));
            } else {
                g.setColor(Theme.alpha(Theme.PANEL, 200));
                g.fillRoundRect(x + rw - 110, y + 13, 96, 30, 10, 10);
                g.setColor(Theme.TEXT_FAINT);
                g.setFont(Theme.font(Font.BOLD, 12));
                String wait = "ON COOLDOWN";
                g.drawString(wait, x + rw - 110 + (96 - g.getFontMetrics().stringWidth(wait)) / 2, y + 32);
            }
            // 56 px card plus an 8 px gap.
            y += 64;
        }
        return y + 16;
    }

    // ---- account -----------------------------------------------------------------------------

    private boolean laidOutLoggedIn;

    /**
     * Draws only the cards, headings, captions and notice. The input boxes are the real children
     * that layoutFields places at the same content offsets.
     */
    private int paintAccount(Graphics2D g, int w) {
        var who = portal.account.data;
        if (portal.loggedIn()) {
            int y = 18;
            String[][] rows = {
                    {"USERNAME", Json.str(who, "Name")},
                    {"EMAIL", Json.str(who, "Email", "—")},
                    {"RANK", Json.str(who, "rank", "player")},
                    {"JOINED", Json.str(who, "created_at", "—").split(" ")[0]},
            };
            // Same four-column formula as the home stat cards, but the cards are 56 px tall.
            int cardW = (w - PAD * 2 - 40 - 12 * 3) / 4;
            for (int i = 0; i < rows.length; i++) {
                int cx = 24 + i * (cardW + 12);
                g.setColor(Theme.alpha(Theme.PANEL_HI, 200));
                g.fillRoundRect(cx, y, cardW, 56, 10, 10);
                g.setFont(Theme.font(Font.PLAIN, 10));
                g.setColor(Theme.TEXT_FAINT);
                g.drawString(rows[i][0], cx + 12, y + 20);
                g.setFont(Theme.semibold(13));
                g.setColor(Theme.TEXT);
                g.drawString(ellipsize(g, rows[i][1], cardW - 24), cx + 12, y + 42);
            }
            g.setFont(Theme.font(Font.BOLD, 11));
            g.setColor(Theme.TEXT_FAINT);
            // The heading baseline is 26 above the first field (108), below the info cards, which
            // end at 74.
            g.drawString("CHANGE PASSWORD", 24, formTop() - 26);
        } else {
            g.setFont(Theme.font(Font.PLAIN, 12));
            g.setColor(Theme.TEXT_DIM);
            String intro = registerMode
                    ? "Create an account — it works on the website and in game."
                    : "Sign in with your website account to vote, buy and manage it here.";
            g.drawString(intro, 24, formTop() - 34);
        }

        // Field captions sit just above each field; the buttons and any notice follow the form.
        String[] caps = captions();
        for (int i = 0; i < caps.length; i++) {
            // Each caption's baseline sits 8 px above its field's top edge.
            labelled(g, formTop() + FORM_GAP * i - 8, caps[i]);
        }

        int ny = formBottom();
        // The notice starts at formBottom, under the buttons, with 17 px per line and each line
        // cut to the card width.
        if (!portal.notice.isEmpty()) {
            g.setFont(Theme.font(Font.PLAIN, 12));
            g.setColor(portal.noticeIsError ? Theme.BAD : Theme.GOOD);
            // A notice may span several lines.
            for (String line : portal.notice.split("\n")) {
                g.drawString(ellipsize(g, line, w - PAD * 2 - 48), 24, ny);
                ny += 17;
            }
        }
        // Tell the scroller how tall the page really is, so the last button is reachable.
        return ny + 20;
    }

    private void labelled(Graphics2D g, int y, String text) {
        g.setFont(Theme.font(Font.PLAIN, 11));
        g.setColor(Theme.TEXT_FAINT);
        g.drawString(text, 24, y);
    }

    // ---- drawing helpers ---------------------------------------------------------------------

    private int message(Graphics2D g, int w, int y, String text, boolean error) {
        g.setFont(Theme.font(Font.PLAIN, 13));
        g.setColor(error ? Theme.BAD : Theme.TEXT_DIM);
        g.drawString(ellipsize(g, text, w - PAD * 2 - 48), 24, y + 16);
        return y + 40;
    }

    /// A flat hand-painted button that also registers its click region.
    private void hotButton(Graphics2D g, int x, int y, int w, int h, String label, Runnable action) {
        g.setColor(Theme.alpha(Theme.PANEL_HI, 230));
        g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(Theme.alpha(Theme.VIOLET, 150));
        g.setStroke(new BasicStroke(1.1f));
        g.drawRoundRect(x, y, w, h, 10, 10);
        g.setFont(Theme.font(Font.BOLD, 12));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Theme.TEXT);
        g.drawString(label, x + (w - fm.stringWidth(label)) / 2,
                y + (h + fm.getAscent() - fm.getDescent()) / 2);
        hot(x, y, w, h, action);
    }

    /**
     * Converts from content coordinates using the scroll offset at paint time. For example,
     * content y 300 with scrollY 120 is stored at 300 + 54 − 120 = 234.
     */
    private void hot(int x, int y, int w, int h, Runnable action) {
        // Given in content coordinates; stored in component coordinates.
        hots.add(new Hot(new Rectangle(x, y + HEADER_H - Math.round(scrollY), w, h), action));
    }

    private void paintScrollbar(Graphics2D g, int w, int h) {
        int view = h - HEADER_H;
        // Nothing is drawn when the content fits the view.
        if (contentH <= view) return;
        int track = view - 12;
        // The thumb is proportional to view/content, with a minimum of 30 px. With view 600, track
        // 588 and contentH 1200, the thumb is 294. A scrollY of 300 is half the 600 px range, so
        // the thumb top is 54 + 6 + 147 = 207.
        int thumb = Math.max(30, (int) ((float) track * view / contentH));
        int y = HEADER_H + 6 + (int) ((track - thumb) * (scrollY / (contentH - view)));
        g.setColor(Theme.alpha(Theme.LINE, 110));
        g.fillRoundRect(w - PAD - 8, HEADER_H + 6, 3, track, 3, 3);
        g.setColor(Theme.alpha(Theme.VIOLET, 170));
        g.fillRoundRect(w - PAD - 8, y, 3, thumb, 3, 3);
    }

    // ---- formatting --------------------------------------------------------------------------

    private static String ellipsize(Graphics2D g, String s, int px) {
        // Null becomes "". Otherwise it shortens the string from the end until the prefix plus "…"
        // fits, keeping at least one character, and trims trailing space before the ellipsis.
        if (s == null) return "";
        FontMetrics fm = g.getFontMetrics();
        if (fm.stringWidth(s) <= px) return s;
        int n = s.length();
        while (n > 1 && fm.stringWidth(s.substring(0, n)) + fm.stringWidth("…") > px) n--;
        return s.substring(0, n).trim() + "…";
    }

    /// Groups a plain digit string with commas; strings that already contain a comma are left alone.
    private static String group(String raw) {
        // Null or empty input displays as "0".
        if (raw == null || raw.isEmpty()) return "0";
        if (raw.indexOf(',') >= 0) return raw;
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (int i = raw.length() - 1; i >= 0; i--) {
            char c = raw.charAt(i);
            // Any non-digit, such as a sign or decimal point, returns the input with no grouping.
            if (!Character.isDigit(c)) return raw; // not a plain number — show it untouched
            out.append(c);
            // Builds the result in reverse: "1234567" collects "765,432,1", which reverses to
            // "1,234,567". The i > 0 check avoids a leading comma, so "123456" gives "123,456".
            if (++n % 3 == 0 && i > 0) out.append(',');
        }
        return out.reverse().toString();
    }

    /**
     * Whole amounts have no decimals: 5.0 gives "$5" and 4.5 gives "$4.50". String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private static String money(double v) {
        return v == Math.rint(v)
                ? "$" + (long) v
                : "$" + String.format("%.2f", v);
    }
}
