package rupture.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The launcher's web portal: home stats, hiscores, the store, voting
 * and the account.
 *
 * <p>Every feed loads <b>off the UI thread</b> and owns its own state
 * (loading/loaded/error), so a slow or unreachable backend shows up as a
 * readable error in the panel rather than a hang or a stack trace.
 *
 * <p>This class is pure state + fetch logic; it knows nothing about Swing
 * beyond the repaint callback.
 */
public final class Portal {

    /** The portal's top-level pages, in nav order. */
    public enum Page {
        PLAY("PLAY"), HOME("HOME"), HISCORES("HISCORES"), STORE("STORE"), VOTE("VOTE"), ACCOUNT("ACCOUNT");
        public final String label;
        Page(final String label) { this.label = label; }
    }

    /** Hiscore tables, keyed as the site names them. */
    public static final String[] TABLES = { "overall", "bosses", "pvp", "resources", "drops", "pets" };

    // ----- data -----

    /** One loadable feed: the latest payload plus how it is doing. */
    public static final class Feed<T> {
        /** The latest payload; {@code null} until the first successful load. */
        public volatile T data;
        /** {@code true} while a (re)load is in flight. */
        public volatile boolean loading;
        /** The last failure, or {@code null} when the data is good. */
        public volatile String error;
        /** Epoch millis of the last successful load, for {@link #fresh}. */
        public volatile long loadedAt;

        /** Whether the payload is newer than the given age. */
        public boolean fresh(final long maxAgeMillis) {
            // Zero loadedAt means never loaded or forcibly expired, so it is never fresh; callers
            // zero it to force the next load. For example, with maxAge 60_000 a load 45 s old is
            // fresh and one 61 s old is not.
            return loadedAt > 0 && System.currentTimeMillis() - loadedAt < maxAgeMillis;
        }
        /** Whether there is any payload to show. */
        public boolean ready() {
            return data != null;
        }
        /** Completes a load with either a payload or a failure message. */
        void done(final T payload, final String failure) {
            // A null payload keeps the previous data, so a failed reload leaves the last good
            // payload on screen next to the error. loadedAt advances only when failure is null.
            this.data = payload != null ? payload : this.data;
            this.error = failure;
            this.loading = false;
            if (failure == null) this.loadedAt = System.currentTimeMillis();
        }
    }

    /** One ranked hiscore row, mapped from the site's {@code /api/hiscores}. */
    public static final class HiscoreRow {
        public final int rank;
        public final String name;
        public final String xp;
        public final String mode;
        public final int level;
        HiscoreRow(final int rank, final String name, final int level,
                   final String xp, final String mode) {
            this.rank = rank; this.name = name; this.level = level;
            this.xp = xp; this.mode = mode;
        }
    }

    /** One store listing. */
    public static final class StoreItem {
        public final int id;
        public final String name;
        public final double price;
        /** 0 = full price; otherwise the percentage taken off. */
        public final int discount;
        public final int category;
        public final String description;
        StoreItem(final int id, final String name, final double price, final int discount,
                  final int category, final String description) {
            this.id = id; this.name = name; this.price = price; this.discount = discount;
            this.category = category; this.description = description;
        }
        /** Price after the current discount. */
        public double effectivePrice() {
            // For example, price 10.0 with discount 25 gives 10.0 * 75 / 100.0 = 7.5; dividing by
            // 100.0 keeps the result fractional.
            return discount > 0 ? price * (100 - discount) / 100.0 : price;
        }
    }

    /** A store category a listing may belong to. */
    public static final class Category {
        public final int id;
        public final String name;
        Category(final int id, final String name) { this.id = id; this.name = name; }
    }

    /** A parsed catalogue: the items plus the categories that index into them. */
    public static final class Catalogue {
        public final List<Category> categories;
        public final List<StoreItem> items;
        Catalogue(final List<Category> categories, final List<StoreItem> items) {
            this.categories = categories; this.items = items;
        }
    }

    /** One voting site and whether the account may vote on it now. */
    public static final class VoteSite {
        public final int id;
        public final String title;
        public final boolean ready;
        public final String timeLeft;
        public final double progress;
        VoteSite(final int id, final String title, final boolean ready,
                 final String timeLeft, final double progress) {
            this.id = id; this.title = title; this.ready = ready;
            this.timeLeft = timeLeft; this.progress = progress;
        }
    }

    /**
     * Feeds are written by pool threads and read by the painting thread, which is why Feed's
     * fields are volatile.
     */
    public final Feed<Map<String, Object>> stats = new Feed<>();
    public final Feed<List<HiscoreRow>> hiscores = new Feed<>();
    public final Feed<Catalogue> store = new Feed<>();
    public final Feed<List<VoteSite>> vote = new Feed<>();
    /** Signed-in account, or {@code null} when signed out. */
    public final Feed<Map<String, Object>> account = new Feed<>();

    /** The selected hiscore table index. */
    public volatile int table = 0;
    /** A transient, user-facing notice (e.g. "Signed out."). */
    public volatile String notice = "";
    /** Whether {@link #notice} is an error (controls its colour). */
    public volatile boolean noticeIsError;

    private final Executor pool;
    private final Runnable repaint;

    /**
     * @param pool      background executor the loads and actions run on
     * @param repaint   asks the window to repaint; called from loader threads
     */
    public Portal(final Executor pool, final Runnable repaint) {
        this.pool = pool;
        this.repaint = repaint;
    }

    /** {@code true} when the account feed holds a signed-in user. */
    public boolean loggedIn() {
        // Non-null data is not enough: an overview without a non-empty "Name" counts as signed
        // out.
        return account.data != null && !Json.str(account.data, "Name").isEmpty();
    }

    /** The signed-in display name. */
    public String accountName() {
        return Json.str(account.data, "Name");
    }

    private void changed() {
        repaint.run();
    }

    private void notice(final String message, final boolean error) {
        this.notice = message;
        this.noticeIsError = error;
        changed();
    }

    /** Clears the transient notice. */
    public void clearNotice() {
        // This does not call changed(); the caller must trigger a repaint for the cleared notice
        // to show.
        this.notice = "";
        this.noticeIsError = false;
    }

    /**
     * Clears every feed and the session when the backend changes, so the
     * next visit re-loads fresh.
     */
    public void resetForBackendChange() {
        Api.clearSession();
        // Zeroing loadedAt as well as data makes every feed stale, so the next ensure for any page
        // reloads from the new backend.
        for (final Feed<?> f : new Feed<?>[] { stats, hiscores, store, vote, account }) {
            f.data = null; f.error = null; f.loadedAt = 0; f.loading = false;
        }
        table = 0;
        clearNotice();
        changed();
    }

    // ----- loading -----

    /**
     * Loads whatever a page needs, respecting per-feed freshness so flipping
     * between tabs does not hammer the backend. Cheap and idempotent — call
     * it on every navigation.
     */
    public void ensure(final Page page) {
        switch (page) {
            case HOME:
                // Freshness windows differ per feed: stats 60 s, store 5 min, vote 20 s, the
                // account page 15 s and the quiet account check 30 s.
                load(stats, 60_000, () -> {
                    final Api.Result r = Api.get("/api/stats/global");
                    if (!r.ok()) throw new ApiFailure(r.message("The site is not reachable right now."));
                    return Json.obj(r.body);
                });
                loadAccountQuietly();
                break;
            case HISCORES:
                loadHiscores(table);
                break;
            case STORE:
                load(store, 300_000, () -> {
                    final Api.Result r = Api.get("/api/store/list");
                    if (!r.ok()) throw new ApiFailure(r.message("The store could not be loaded."));
                    return catalogue(r.body);
                });
                loadAccountQuietly();
                break;
            case VOTE:
                loadAccountQuietly();
                load(vote, 20_000, () -> {
                    final Api.Result r = Api.get("/vote/buttons");
                    if (!r.ok()) throw new ApiFailure(r.message("The vote list could not be loaded."));
                    // An ok response can still carry an "error" field; it is treated as a failure
                    // so its text shows in the panel.
                    if (!Json.str(r.body, "error").isEmpty())
                        throw new ApiFailure(Json.str(r.body, "error"));
                    return voteSites(r.body);
                });
                break;
            case ACCOUNT:
                load(account, 15_000, Portal::fetchAccount);
                break;
            default:
                break;
        }
    }

    /** Selects a different hiscore table, dropping the old rows and reloading. */
    public void selectTable(final int index) {
        // Out-of-range and same-table selections are ignored, so re-clicking the current tab keeps
        // its loaded rows.
        if (index < 0 || index >= TABLES.length || index == table) return;
        table = index;
        // Clearing data stops the previous table's rows showing under the new tab, and zeroing
        // loadedAt defeats the 60 s freshness check that would otherwise skip the load. A load
        // still in flight makes load() skip this one; that load fetches the new table instead.
        hiscores.data = null;
        hiscores.loadedAt = 0;
        loadHiscores(index);
    }

    private void loadHiscores(final int index) {
        load(hiscores, 60_000, () -> {
            // A table selected while this one was loading is fetched in its place, so the rows
            // that land are always the selected table's.
            int at = index;
            Api.Result r = Api.get("/api/hiscores/" + TABLES[at]);
            while (at != table) r = Api.get("/api/hiscores/" + TABLES[at = table]);
            if (!r.ok()) throw new ApiFailure(r.message("Hiscores could not be loaded."));
            return rows(r.body);
        });
    }

    /** Background refresh of the account that never surfaces an error: a
     *  failed check just leaves the previous state. */
    private void loadAccountQuietly() {
        // Only loading and data are ever touched here; error is never set, so a failed check shows
        // nothing.
        if (account.loading || account.fresh(30_000)) return;
        account.loading = true;
        pool.execute(() -> {
            try {
                account.done(fetchAccount(), null);
            } catch (final RuntimeException ex) {
                // An exception just ends the load; data, error and loadedAt stay as they were.
                account.loading = false;
            }
            changed();
        });
    }

    /** The account overview, or {@code null} when the request fails. */
    private static Map<String, Object> fetchAccount() {
        final Api.Result r = Api.get("/api/user/overview");
        // A failed request yields null, which Feed.done treats as "keep the previous data" with no
        // error, while loadedAt still advances.
        return r.ok() ? Json.obj(r.body) : null;
    }

    private <T> void load(final Feed<T> feed, final long maxAgeMillis, final Loader<T> loader) {
        // Skipping while loading avoids duplicate requests for one feed. The flag is set before
        // the task is queued, so a second call in between also sees it.
        if (feed.loading || feed.fresh(maxAgeMillis)) return;
        feed.loading = true;
        // Clearing the error and repainting before queueing lets the panel switch from an old
        // error to the loading state at once.
        feed.error = null;
        changed();
        pool.execute(() -> {
            try {
                feed.done(loader.load(), null);
            } catch (final ApiFailure failure) {
                // ApiFailure messages are written for the user and shown as they are; any other
                // runtime exception becomes a generic message.
                feed.done(null, failure.getMessage());
            } catch (final RuntimeException ex) {
                feed.done(null, "Something went wrong talking to the site.");
            }
            // changed() runs on the pool thread, so the repaint callback must cope with being
            // called off the UI thread.
            changed();
        });
    }

    private interface Loader<T> {
        T load();
    }

    /** A failure whose message is safe to show in the panel. */
    private static final class ApiFailure extends RuntimeException {
        ApiFailure(final String message) { super(message); }
    }

    // ----- parsing the site's JSON into view-ready values -----

    private static List<HiscoreRow> rows(final Object body) {
        // The endpoint answers with either a bare array or {rows: [...]}.
        final List<?> rows = body instanceof Map
                ? Json.arr(Json.obj(body).get("rows")) : Json.arr(body);
        final List<HiscoreRow> out = new ArrayList<>();
        // rank counts from 1 by position and is used only when a row has no "rank" field.
        int rank = 0;
        for (final Object o : rows) {
            rank++;
            out.add(new HiscoreRow(Json.i(o, "rank", rank), Json.str(o, "n"),
                    Json.i(o, "lv", 0), Json.str(o, "xp", "0"), Json.str(o, "mode", "Normal")));
        }
        return out;
    }

    private static Catalogue catalogue(final Object body) {
        final List<Category> cats = new ArrayList<>();
        for (final Object c : Json.arr(Json.obj(body).get("categories")))
            cats.add(new Category(Json.i(c, "id", 0), Json.str(c, "name")));
        final List<StoreItem> items = new ArrayList<>();
        for (final Object o : Json.arr(Json.obj(body).get("items")))
            items.add(new StoreItem(Json.i(o, "id", 0), Json.str(o, "name"),
                    Json.num(o, "price", 0), Json.i(o, "discount", 0),
                    Json.i(o, "category", 0),
                    Api.stripHtml(Json.str(o, "description"))));
        return new Catalogue(cats, items);
    }

    private static List<VoteSite> voteSites(final Object body) {
        final List<VoteSite> out = new ArrayList<>();
        for (final Object o : Json.arr(body))
            out.add(new VoteSite(Json.i(o, "id", 0), Json.str(o, "title", "Vote site"),
                    Json.bool(o, "ready"), Json.str(o, "time_left", ""),
                    Json.num(o, "progress", 0)));
        return out;
    }

    // ----- account actions (background; notices for the panel) -----

    /** Logs in as {@code user}; loads the account on success. */
    public void login(final String user, final String pass) {
        // Validation runs on the calling thread, so empty fields get an immediate error without a
        // request.
        if (user.isEmpty() || pass.isEmpty()) {
            notice("Enter your username and password.", true);
            return;
        }
        notice("Signing in…", false);
        pool.execute(() -> {
            final Api.Result r = Api.post("/api/user/login",
                    Api.form("user", user, "pass", pass));
            if (r.succeeded()) {
                account.loadedAt = 0;          // force a fresh overview
                account.done(fetchAccount(), null);
                vote.loadedAt = 0;             // reload the vote buttons for this account
                notice("Signed in as " + accountName() + ".", false);
            } else {
                notice(r.message("That sign-in did not work."), true);
            }
            changed();
        });
    }

    /** Ends the session and drops every account-scoped feed. */
    public void logout() {
        notice("Signing out…", false);
        pool.execute(() -> {
            Api.post("/api/user/logout", Api.form());   // result ignored; the local session is cleared regardless
            Api.clearSession();
            // Clearing account data is what makes loggedIn() false. The vote buttons belong to the
            // account, so they are dropped too and reload on the next visit.
            account.data = null; account.loadedAt = 0;
            vote.data = null; vote.loadedAt = 0;
            notice("Signed out.", false);
            changed();
        });
    }

    /** Registers an account, then signs in with it. */
    public void register(final String user, final String email, final String pass, final String confirm) {
        if (user.isEmpty() || email.isEmpty() || pass.isEmpty()) {
            notice("Fill in a username, email and password.", true);
            return;
        }
        // The mismatch is caught locally, so the request is only sent when confirm already equals
        // pass.
        if (!pass.equals(confirm)) {
            notice("The two passwords do not match.", true);
            return;
        }
        notice("Creating your account…", false);
        pool.execute(() -> {
            final Api.Result r = Api.post("/api/user/register", Api.form(
                    "strUsername", user, "strEmail", email,
                    "strPassword", pass, "strPassword2", confirm));
            if (r.succeeded()) {
                notice("Account created — signing you in…", false);
                // login is called from a pool thread. It posts its own notice and queues its own
                // request, so the "signing you in" notice is replaced when that finishes.
                login(user, pass);
            } else {
                notice(r.message("That account could not be created."), true);
            }
            changed();
        });
    }

    /** Changes the signed-in account's password. */
    public void changePassword(final String oldPass, final String newPass, final String confirm) {
        if (oldPass.isEmpty() || newPass.isEmpty()) {
            notice("Enter your current and new password.", true);
            return;
        }
        if (!newPass.equals(confirm)) {
            notice("The two new passwords do not match.", true);
            return;
        }
        notice("Updating your password…", false);
        pool.execute(() -> {
            final Api.Result r = Api.post("/api/user/changepassword", Api.form(
                    "strPassword", oldPass, "strNewPassword", newPass,
                    "strConfirmPassword", confirm));
            notice(r.succeeded() ? "Password updated." : r.message("That password change did not work."),
                    !r.succeeded());
            changed();
        });
    }

    // ----- site hand-offs (open the outcome in the user's own browser) -----

    /** Hands the account over to the site's voting flow for one vote site. */
    public void openVote(final VoteSite site) {
        LaunchOps.openUrl(Api.base() + "/vote/redirect/" + site.id);
        // The player votes in their browser; refresh the buttons when they return.
        vote.loadedAt = 0;
        notice("Finish the vote in your browser, then come back.", false);
    }

    /** Hands checkout over to the site in the user's browser. */
    public void buy(final StoreItem item) {
        // The purchase completes in the browser, so no feed is invalidated here.
        LaunchOps.openUrl(Api.base() + "/store/buy/" + item.id);
        notice("Checkout opened in your browser.", false);
    }
}
