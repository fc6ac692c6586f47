// Stand-in for the shortened runtime library's CharSequence helpers (c.y = its text package); own
// code, only the members the facade c.y.n calls (and the whitespace test they share).
package c.y;

import java.util.ArrayList;
import java.util.List;

/**
 * In the methods with a mask, bit k set means the k-th parameter after the receiver was omitted:
 * a start index then means the first (or, searching backwards, the last) index, ignoreCase false,
 * a split limit 0 (no limit).
 */
public class w {
    /** indexOf(char): first index at or after start where the char stands, or -1. */
    public static int G(CharSequence text, char ch, int start, boolean ignoreCase, int mask, Object obj) {
        return H(text, String.valueOf(ch), start, ignoreCase, mask, obj);
    }

    /** indexOf(String): first index at or after start where the text stands, or -1. */
    public static int H(CharSequence text, String other, int start, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) start = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        String str = text.toString();
        for (int i = Math.max(start, 0); i <= str.length() - other.length(); i++) {
            if (str.regionMatches(ignoreCase, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    /** lastIndexOf(char): last index at or before start where the char stands, or -1. */
    public static int L(CharSequence text, char ch, int start, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) start = text.length() - 1;
        if ((mask & 4) != 0) ignoreCase = false;
        String str = text.toString();
        for (int i = Math.min(start, str.length() - 1); i >= 0; i--) {
            if (str.regionMatches(ignoreCase, i, String.valueOf(ch), 0, 1)) {
                return i;
            }
        }
        return -1;
    }

    /** removePrefix: the text without the prefix when it starts with it, else the text. */
    public static String V(String text, CharSequence prefix) {
        return text.startsWith(prefix.toString()) ? text.substring(prefix.length()) : text;
    }

    /**
     * split: the pieces between any of the delimiters. A limit above 0 gives at most that many pieces,
     * the last holding the rest; a negative limit is refused.
     */
    public static List Y(CharSequence text, char[] delimiters, boolean ignoreCase, int limit, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        if ((mask & 4) != 0) limit = 0;
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit + ".");
        }
        String str = text.toString();
        List<String> pieces = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < str.length() && (limit == 0 || pieces.size() < limit - 1); i++) {
            for (char d : delimiters) {
                if (str.regionMatches(ignoreCase, i, String.valueOf(d), 0, 1)) {
                    pieces.add(str.substring(from, i));
                    from = i + 1;
                    break;
                }
            }
        }
        pieces.add(str.substring(from));
        return pieces;
    }

    /** trim: the text without whitespace at either end. */
    public static CharSequence g0(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /** contains(char), ignoreCase false when mask bit 1 is set. */
    public static boolean x(CharSequence text, char ch, boolean ignoreCase, int mask, Object obj) {
        return G(text, ch, 0, ignoreCase, (mask & 2) << 1, null) >= 0;
    }

    /** contains(CharSequence), ignoreCase false when mask bit 1 is set. */
    public static boolean y(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object obj) {
        return H(text, other.toString(), 0, ignoreCase, (mask & 2) << 1, null) >= 0;
    }

    /** Whitespace as the text helpers count it: Java's whitespace and space characters (no-break too). */
    static boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }
}
