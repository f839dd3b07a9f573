package rupture.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Client for the portal site's JSON endpoints. Calls never throw: a network
 * failure comes back as a {@link Result} that is not ok and has no body.
 */
public final class Api {

    /** The site's session cookie(s), kept apart from the JVM-wide cookie handler. */
    private static final CookieManager COOKIES = new CookieManager();

    /** One answer from the site. */
    public static final class Result {
        private final int status;
        /** The parsed JSON body, or {@code null}. */
        public final Object body;

        Result(final int status, final Object body) {
            this.status = status;
            this.body = body;
        }

        public boolean ok() {
            return status >= 200 && status < 300;
        }

        /** The site answers actions with {@code {"success": true}} or {@code {"error": "..."}}. */
        public boolean succeeded() {
            return ok() && Json.bool(body, "success");
        }

        /** The site's own error text, else {@code fallback}. */
        public String message(final String fallback) {
            final String error = Json.str(body, "error");
            return error.isEmpty() ? fallback : error;
        }
    }

    /** The portal site chosen in Settings, without a trailing slash. */
    public static String base() {
        return "rupture".equalsIgnoreCase(LaunchOps.get("portal"))
                ? "http://" + GameDef.HOST + ":8082" : GameDef.PVP.websiteUrl;
    }

    public static Result get(final String path) {
        return request("GET", path, null);
    }

    public static Result post(final String path, final String formBody) {
        return request("POST", path, formBody);
    }

    private static Result request(final String method, final String path, final String formBody) {
        try {
            final URI uri = new URI(base() + path);
            final HttpURLConnection c = NetOps.open(uri.toString());
            c.setRequestMethod(method);
            c.setConnectTimeout(4000);
            c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "RuptureLauncher/1.0");
            for (final Map.Entry<String, List<String>> h : COOKIES.get(uri, Map.of()).entrySet())
                for (final String v : h.getValue()) c.addRequestProperty(h.getKey(), v);
            if (formBody != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = c.getResponseCode();
            COOKIES.put(uri, c.getHeaderFields());
            // error statuses carry the site's {"error": ...} text too
            String text = "";
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            c.disconnect();
            return new Result(status, Json.parse(text));
        } catch (final IOException | URISyntaxException e) {
            return new Result(-1, null);
        }
    }

    /** A url-encoded UTF-8 form body from key, value pairs; "" for none. */
    public static String form(final String... keyValuePairs) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(keyValuePairs[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(keyValuePairs[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Forgets the session, e.g. when the portal site changes. */
    public static void clearSession() {
        COOKIES.getCookieStore().removeAll();
    }

    /** Plain text from a snippet of site HTML. */
    public static String stripHtml(final String html) {
        if (html == null) return "";
        return html.replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
    }

    private Api() {}
}
