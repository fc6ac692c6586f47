// Stand-in for the omitted-argument forms ($default) of the Kotlin standard library's String helpers,
// here under the short name c.y.v: Java can't call the library's own. Each fills in what the mask marks
// as omitted and calls the kotlin.text.StringsKt member.
package c.y;

import kotlin.text.StringsKt;

/**
 * In the methods with a mask, bit k set means the k-th parameter after the receiver was omitted; the
 * only omissible one is ignoreCase, which is then false.
 */
public class v {
    /** endsWith(suffix). */
    public static boolean g(String text, String suffix, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.endsWith(text, suffix, ignoreCase);
    }

    /** replace(char, char): every oldChar becomes newChar. */
    public static String o(String text, char oldChar, char newChar, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.replace(text, oldChar, newChar, ignoreCase);
    }

    /** replace(String, String): every occurrence of oldValue becomes newValue. */
    public static String p(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }

    /** startsWith(prefix) at start; mask bit 2: ignoreCase omitted. */
    public static boolean s(String text, String prefix, int start, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.startsWith(text, prefix, start, ignoreCase);
    }

    /** startsWith(prefix); mask bit 1: ignoreCase omitted. */
    public static boolean t(String text, String prefix, boolean ignoreCase, int mask, Object obj) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
