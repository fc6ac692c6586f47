// Stand-in for the shortened runtime library's String helpers (c.y = its text package); own code,
// only the members the facade c.y.n calls, handing on to java.lang.String.
package c.y;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In the methods with a mask, bit k set means the k-th parameter after the receiver was omitted; the
 * only omissible one is ignoreCase, which is then false.
 */
public class v {
    /** endsWith(suffix). */
    public static boolean g(String text, String suffix, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** equals: true for two nulls, false for one. */
    public static boolean h(String text, String other, boolean ignoreCase) {
        if (text == null) {
            return other == null;
        }
        return ignoreCase ? text.equalsIgnoreCase(other) : text.equals(other);
    }

    /** The String companion's case-insensitive order. */
    public static Comparator<String> i(c.u.d.v companion) {
        return String.CASE_INSENSITIVE_ORDER;
    }

    /** repeat: the text n times; a negative n is refused. */
    public static String l(CharSequence text, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Count 'n' must be non-negative, but was " + n + ".");
        }
        StringBuilder sb = new StringBuilder(text.length() * n);
        for (int k = 0; k < n; k++) {
            sb.append(text);
        }
        return sb.toString();
    }

    /** replace(char, char): every oldChar becomes newChar. */
    public static String o(String text, char oldChar, char newChar, boolean ignoreCase, int mask, Object obj) {
        return p(text, String.valueOf(oldChar), String.valueOf(newChar), ignoreCase, mask, obj);
    }

    /** replace(String, String): every occurrence of oldValue becomes newValue. */
    public static String p(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 4) != 0) ignoreCase = false;
        if (!ignoreCase) {
            return text.replace(oldValue, newValue);
        }
        return Pattern.compile(Pattern.quote(oldValue), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(text).replaceAll(Matcher.quoteReplacement(newValue));
    }

    /** startsWith(prefix) at start. */
    public static boolean q(String text, String prefix, int start, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, start, prefix, 0, prefix.length());
    }

    /** startsWith(prefix). */
    public static boolean r(String text, String prefix, boolean ignoreCase) {
        return q(text, prefix, 0, ignoreCase);
    }

    /** startsWith(prefix) at start; mask bit 2: ignoreCase omitted. */
    public static boolean s(String text, String prefix, int start, boolean ignoreCase, int mask, Object obj) {
        return q(text, prefix, start, (mask & 4) == 0 && ignoreCase);
    }

    /** startsWith(prefix); mask bit 1: ignoreCase omitted. */
    public static boolean t(String text, String prefix, boolean ignoreCase, int mask, Object obj) {
        return r(text, prefix, (mask & 2) == 0 && ignoreCase);
    }
}
