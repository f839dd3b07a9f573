package rupture.launcher;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;

/**
 * Lenient reads over parsed JSON (maps, lists, numbers, strings, booleans):
 * a missing or mistyped field gives the caller's default instead of throwing.
 */
public final class Json {

    // Whole numbers stay longs, so large XP totals keep every digit; strict, so an HTML
    // error page is not read as a bare string.
    private static final Gson GSON = new GsonBuilder().setStrictness(Strictness.STRICT)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The parsed value, or {@code null} when the text is not JSON. */
    public static Object parse(final String text) {
        try {
            return GSON.fromJson(text, Object.class);
        } catch (final JsonParseException e) {
            return null;
        }
    }

    /** The value as an object, or {@code null} when it is not one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj(final Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /** The value as an array, or an empty list when it is not one. */
    public static List<?> arr(final Object o) {
        return o instanceof List ? (List<?>) o : List.of();
    }

    public static String str(final Object o, final String key) {
        return str(o, key, "");
    }

    /** The field as text; whole numbers without ".0", so the panel can group their digits. */
    public static String str(final Object o, final String key, final String def) {
        final Object v = field(o, key);
        if (v == null) return def;
        if (v instanceof Number) return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        return v.toString();
    }

    public static int i(final Object o, final String key, final int def) {
        final double d = num(o, key, Double.NaN);
        return Double.isNaN(d) ? def : (int) d;
    }

    /** The field as a number; numeric text counts, since sites often quote their numbers. */
    public static double num(final Object o, final String key, final double def) {
        final Object v = field(o, key);
        if (v instanceof Number n) return n.doubleValue();
        try {
            return v instanceof String s ? Double.parseDouble(s.trim()) : def;
        } catch (final NumberFormatException e) {
            return def;
        }
    }

    public static boolean bool(final Object o, final String key) {
        return field(o, key) instanceof Boolean b && b;
    }

    private static Object field(final Object o, final String key) {
        final Map<String, Object> m = obj(o);
        return m == null ? null : m.get(key);
    }

    private Json() {}
}
