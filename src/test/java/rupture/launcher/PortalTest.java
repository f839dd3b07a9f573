/*
 * Drives Portal against a shared LocalServer whose routes return the site's JSON, including
 * malformed and failing replies. Its account routes keep passwords in a static map, and the
 * session is a cookie holding the user name. Each test starts from a freshly built Portal whose
 * work runs at once on the test thread, a cleared Api session, and a password map holding one
 * account, so results can be checked right after each call.
 */
package rupture.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;

/**
 * The Settings portal switch and the HOME, HISCORES, STORE, VOTE and ACCOUNT pages, through Portal
 * as the panel drives it, against a fake site.
 */
class PortalTest {
    static LocalServer site;
    /**
     * Shared with the handlers on the server's thread. fresh() refills it, and the tests read it
     * to see what a change stored.
     */
    static final Map<String, String> passwords = new HashMap<>();
    Portal portal;

    @BeforeAll static void serve() throws IOException {
        site = new LocalServer();
        site.put("/api/stats/global", "{\"totalPlayers\": 1234567, \"totalXp\": 98765432101, \"highestTotal\": 2277.0}");
        // The second row has no rank or mode and its lv is a string; the hiscore test expects rank
        // 2, level 1900 and mode Normal from it.
        site.put("/api/hiscores/overall", "{\"rows\": [{\"rank\": 1, \"n\": \"Ashvale\", \"lv\": 2277, \"xp\": 4600000000,"
                + " \"mode\": \"Iron\"}, {\"n\": \"Brimrock\", \"lv\": \"1900\", \"xp\": 350000000}]}");
        site.put("/api/hiscores/bosses", "[{\"rank\": 1, \"n\": \"Kestrel\", \"lv\": 12, \"xp\": 900}]");
        site.put("/api/hiscores/pvp", "[]");
        // The description is HTML with entities and a JSON newline; the store test expects it
        // reduced to one line of plain text.
        site.put("/api/store/list", "{\"categories\": [{\"id\": 1, \"name\": \"Cosmetics\"}], \"items\": [{\"id\": 7,"
                + " \"name\": \"Rune crown\", \"price\": 20, \"discount\": 25, \"category\": 1,"
                + " \"description\": \"<p>Gold &amp; rubies,\\n <b>&lt;3</b>&nbsp;&quot;shiny&quot; &#39;n&#39; all</p>\"}]}");
        // A route of its own, so this path returns 500 with an error body instead of the catch-all
        // 404.
        site.route("/api/hiscores/drops", ex -> LocalServer.send(ex, 500, json("{\"error\": \"Drops are offline.\"}")));
        site.route("/vote/buttons", ex -> LocalServer.send(ex, 200, json(user(ex) == null
                ? "{\"error\": \"Sign in to vote.\"}"
                : "[{\"id\": 2, \"title\": \"Toplist\", \"ready\": false, \"time_left\": \"3h 10m\", \"progress\": 73.5}]")));
        site.route("/api/user/overview", ex -> {
            String user = user(ex);
            LocalServer.send(ex, user == null ? 401 : 200, json(user == null ? "{\"error\": \"Signed out.\"}"
                    : "{\"Name\": \"" + user + "\", \"Email\": \"" + user + "@mail.test\"}"));
        });
        site.route("/api/user/login", ex -> {
            Map<String, String> f = form(ex);
            // An unknown user gives null from the map, so equals is false and the error text is
            // sent.
            boolean ok = f.get("pass").equals(passwords.get(f.get("user")));
            // The session cookie is just the user name, which user() reads back on later requests.
            if (ok) ex.getResponseHeaders().add("Set-Cookie", "sid=" + f.get("user") + "; Path=/; HttpOnly");
            LocalServer.send(ex, 200, json(ok ? "{\"success\": true}" : "{\"error\": \"Wrong username or password.\"}"));
        });
        site.route("/api/user/register", ex -> {
            Map<String, String> f = form(ex);
            // putIfAbsent returns null only when the name was free, so a second registration of a
            // name is refused.
            boolean ok = passwords.putIfAbsent(f.get("strUsername"), f.get("strPassword")) == null;
            LocalServer.send(ex, 200, json(ok ? "{\"success\": true}" : "{\"error\": \"That name is taken.\"}"));
        });
        site.route("/api/user/changepassword", ex -> {
            Map<String, String> f = form(ex);
            boolean ok = f.get("strPassword").equals(passwords.get(user(ex)));
            if (ok) passwords.put(user(ex), f.get("strNewPassword"));
            LocalServer.send(ex, 200, json(ok ? "{\"success\": true}" : "{\"error\": \"Current password is wrong.\"}"));
        });
        // Clears nothing on the server, so a later 401 from the overview can only mean the client
        // stopped sending its cookie.
        site.route("/api/user/logout", ex -> LocalServer.send(ex, 200, json("{\"success\": true}")));
    }

    static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String user(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        // Everything after sid= is taken as the name, so this depends on sid being the only or
        // last cookie sent.
        return cookie != null && cookie.contains("sid=") ? cookie.substring(cookie.indexOf("sid=") + 4) : null;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        // Splits on & and then on the first =, decoding only the value; pieces without = are
        // skipped.
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) f.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return f;
    }

    @AfterAll static void stop() {
        site.close();
    }

    @BeforeEach void fresh() {
        // Reset here because a test that opens a second LocalServer leaves the property pointing
        // at that closed server.
        System.setProperty("rupture.mirror", site.url());
        // The switch test changes the portal setting, so every test starts again from pvp.
        LaunchOps.set("portal", "pvp");
        Api.clearSession();
        passwords.clear();
        passwords.put("ann", "pw1");
        // Runnable::run makes the work Portal hands off run inside the call, so ensure returns
        // with the page already loaded.
        portal = new Portal(Runnable::run, () -> { });
    }

    @Test void homeShowsStatsAndTheTopOfTheLadder() throws IOException {
        portal.ensure(Portal.Page.HOME);
        portal.ensure(Portal.Page.HISCORES);
        assertEquals("1234567", Json.str(portal.stats.data, "totalPlayers"));
        assertEquals("98765432101", Json.str(portal.stats.data, "totalXp"));
        // highestTotal arrives as 2277.0 and is read back as 2277; totalXp is beyond the int
        // range.
        assertEquals("2277", Json.str(portal.stats.data, "highestTotal"));
        assertEquals("Ashvale", portal.hiscores.data.get(0).name);
        assertFalse(portal.loggedIn());

        site.put("/api/stats/global", "<html>maintenance</html>");
        Portal down = new Portal(Runnable::run, () -> { });
        down.ensure(Portal.Page.HOME);
        // The HTML reply is not JSON, so the stats stay null.
        assertNull(down.stats.data);
        site.put("/api/stats/global", "{\"totalPlayers\": 1234567, \"totalXp\": 98765432101, \"highestTotal\": 2277.0}");

        try (LocalServer failing = new LocalServer()) {
            // Opening this server moved the mirror property to it, so the next Portal reads its
            // stats here and gets the 500 with its error text.
            failing.route("/api/stats/global", ex -> LocalServer.send(ex, 500, json("{\"error\": \"Stats are offline.\"}")));
            Portal broken = new Portal(Runnable::run, () -> { });
            broken.ensure(Portal.Page.HOME);
            assertNull(broken.stats.data);
            assertEquals("Stats are offline.", broken.stats.error);
        }
    }

    @Test void hiscoreTablesSwitchWithTheirLoadingErrorAndEmptyStates() {
        portal.ensure(Portal.Page.HISCORES);
        Portal.HiscoreRow second = portal.hiscores.data.get(1);
        assertEquals(2, second.rank);
        assertEquals(1900, second.level);
        assertEquals("350000000", second.xp);
        assertEquals("Normal", second.mode);
        assertEquals("Iron", portal.hiscores.data.get(0).mode);

        portal.selectTable(1);
        assertEquals("Kestrel", portal.hiscores.data.get(0).name);
        portal.selectTable(2);
        assertTrue(portal.hiscores.data.isEmpty());
        // As this test expects, index 1 reaches bosses, 2 the empty pvp table, and 4 the drops
        // route that answers 500.
        portal.selectTable(4);
        assertNull(portal.hiscores.data);
        assertEquals("Drops are offline.", portal.hiscores.error);

        // a table picked while the previous one is still loading gets its own rows
        List<Runnable> queued = new ArrayList<>();
        Portal slow = new Portal(queued::add, () -> { });
        slow.ensure(Portal.Page.HISCORES);
        slow.selectTable(1);
        // The queued loads run in order, overall first. The bosses rows that remain show that the
        // later selection wins over the earlier load.
        queued.forEach(Runnable::run);
        assertEquals("Kestrel", slow.hiscores.data.get(0).name);
    }

    @Test void storeListsDiscountedPricesAndPlainDescriptions() {
        portal.ensure(Portal.Page.STORE);
        Portal.StoreItem crown = portal.store.data.items.get(0);
        assertEquals("Cosmetics", portal.store.data.categories.get(0).name);
        // A price of 20 with 25 per cent off gives 20 × 0.75 = 15, while price keeps the list
        // figure.
        assertEquals(15.0, crown.effectivePrice());
        assertEquals(20.0, crown.price);
        // Tags are dropped and the entities decoded; &nbsp; becomes a space, and the newline with
        // its indent becomes one space.
        assertEquals("Gold & rubies, <3 \"shiny\" 'n' all", crown.description);
    }

    @Test void voteListFollowsTheAccount() {
        portal.ensure(Portal.Page.VOTE);
        assertEquals("Sign in to vote.", portal.vote.error);

        portal.login("ann", "pw1");
        portal.ensure(Portal.Page.VOTE);
        Portal.VoteSite site = portal.vote.data.get(0);
        assertEquals("Toplist", site.title);
        assertFalse(site.ready);
        assertEquals("3h 10m", site.timeLeft);
        assertEquals(73.5, site.progress);
    }

    @Test void signInCarriesTheSessionToTheOverview() {
        portal.login("ann", "pw1");
        assertTrue(portal.loggedIn());
        assertEquals("ann", portal.accountName());
        assertEquals("Signed in as ann.", portal.notice);
        assertTrue(Api.get("/api/user/overview").ok());
    }

    @Test void wrongPasswordShowsTheSitesOwnText() {
        portal.login("ann", "nope");
        assertFalse(portal.loggedIn());
        assertEquals("Wrong username or password.", portal.notice);
        assertTrue(portal.noticeIsError);
    }

    @Test void emptyFieldsAndMismatchedPasswordsAreRefusedWithoutARequest() {
        int before = site.requests.size();
        portal.login("", "pw1");
        assertEquals("Enter your username and password.", portal.notice);
        portal.register("bob", "bob@mail.test", "pw2", "pw3");
        assertEquals("The two passwords do not match.", portal.notice);
        portal.register("bob", "", "pw2", "pw2");
        assertEquals("Fill in a username, email and password.", portal.notice);
        portal.changePassword("pw1", "new", "other");
        assertEquals("The two new passwords do not match.", portal.notice);
        // No request was logged, so each of these was refused before it reached the site.
        assertEquals(before, site.requests.size());
    }

    @Test void registeringSignsTheNewAccountIn() {
        portal.register("bob", "bob@mail.test", "pw2", "pw2");
        // The fake register route sets no cookie, so being signed in here depends on what Portal
        // does after a successful registration.
        assertTrue(portal.loggedIn());
        assertEquals("bob", portal.accountName());
        portal.register("ann", "ann@mail.test", "x", "x");
        assertEquals("That name is taken.", portal.notice);
    }

    @Test void changedPasswordIsTheOneThatSignsIn() {
        portal.login("ann", "pw1");
        portal.changePassword("wrong", "pw9", "pw9");
        assertEquals("Current password is wrong.", portal.notice);
        portal.changePassword("pw1", "pw9", "pw9");
        assertEquals("Password updated.", portal.notice);
        // Read straight from the fake site's map to show that the new password was stored.
        assertEquals("pw9", passwords.get("ann"));
    }

    @Test void signingOutDropsTheSessionAndTheAccountsFeeds() {
        portal.login("ann", "pw1");
        portal.ensure(Portal.Page.VOTE);
        portal.logout();
        assertFalse(portal.loggedIn());
        assertNull(portal.vote.data);
        assertEquals("Signed out.", portal.notice);
        assertFalse(Api.get("/api/user/overview").ok());
    }

    @Test void switchingThePortalSiteClearsTheSessionAndEveryFeed() {
        portal.login("ann", "pw1");
        portal.ensure(Portal.Page.HOME);
        LaunchOps.set("portal", "rupture");
        portal.resetForBackendChange();
        // The base now names the other site, yet the reload below still gets the fake site's
        // figures through the mirror setting.
        assertEquals("http://203.0.113.20:8082", Api.base());
        assertFalse(portal.loggedIn());
        assertNull(portal.stats.data);
        portal.ensure(Portal.Page.HOME);
        assertEquals("1234567", Json.str(portal.stats.data, "totalPlayers"));
        LaunchOps.set("portal", "pvp");
        // Changing the setting alone switches the base back. The overview still fails because the
        // reset dropped the session.
        assertEquals("https://portal.example", Api.base());
        assertFalse(Api.get("/api/user/overview").ok());
    }
}
