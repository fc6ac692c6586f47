// Stand-in for the omitted-argument forms ($default) of the Kotlin standard library's CharSequence
// helpers, here under the short name c.y.w: Java can't call the library's own. Each fills in what the
// mask marks as omitted and calls the kotlin.text.StringsKt member.
package c.y;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * In the methods with a mask, bit k set means the k-th parameter after the receiver was omitted:
 * a start index then means the first (or, searching backwards, the last) index, ignoreCase false,
 * a split limit 0 (no limit).
 */
public class w {
    /** indexOf(char): first index at or after start where the char stands, or -1. */
    public static int G(CharSequence text, char ch, int start, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) start = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.indexOf(text, ch, start, ignoreCase);
    }

    /** indexOf(String): first index at or after start where the text stands, or -1. */
    public static int H(CharSequence text, String other, int start, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) start = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.indexOf(text, other, start, ignoreCase);
    }

    /** lastIndexOf(char): last index at or before start where the char stands, or -1. */
    public static int L(CharSequence text, char ch, int start, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) start = text.length() - 1;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.lastIndexOf(text, ch, start, ignoreCase);
    }

    /**
     * split: the pieces between any of the delimiters. A limit above 0 gives at most that many pieces,
     * the last holding the rest; a negative limit is refused.
     */
    public static List Y(CharSequence text, char[] delimiters, boolean ignoreCase, int limit, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        if ((mask & 4) != 0) limit = 0;
        return StringsKt.split(text, delimiters, ignoreCase, limit);
    }

    /** contains(char), ignoreCase false when mask bit 1 is set. */
    public static boolean x(CharSequence text, char ch, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.contains(text, ch, ignoreCase);
    }

    /** contains(CharSequence), ignoreCase false when mask bit 1 is set. */
    public static boolean y(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.contains(text, other, ignoreCase);
    }
}
