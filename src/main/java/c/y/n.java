/*
 * Lets Java callers use Kotlin string operations through short static names. Each method whose
 * parameter list ends in an int and an Object goes to w, v or o with those two values passed
 * through; the rest call StringsKt directly.
 */
package c.y;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

/**
 * Static entry points that forward unchanged to kotlin.text.StringsKt, w, v or this package's o;
 * n itself holds no logic and changes no argument.
 */
public final class n {
    public static int G(CharSequence receiver, char ch, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return w.G(receiver, ch, startIndex, ignoreCase, mask, obj);
    }

    public static int H(CharSequence receiver, String string, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return w.H(receiver, string, startIndex, ignoreCase, mask, obj);
    }

    public static int L(CharSequence receiver, char ch, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return w.L(receiver, ch, startIndex, ignoreCase, mask, obj);
    }

    public static String V(String receiver, CharSequence prefix) {
        // removePrefix returns the receiver unchanged when it does not start with prefix: V("abc",
        // "ab") gives "c", while V("abc", "x") gives "abc".
        return StringsKt.removePrefix(receiver, prefix);
    }

    public static List Y(CharSequence receiver, char[] delimiters, boolean ignoreCase, int limit, int mask, Object obj) {
        return w.Y(receiver, delimiters, ignoreCase, limit, mask, obj);
    }

    public static String d(String receiver, String marginPrefix, int mask, Object obj) {
        return o.d(receiver, marginPrefix, mask, obj);
    }

    public static <T> void e(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        // With a null transform, appendElement appends a CharSequence as is and any other value as
        // its string form; the IOException comes from the Appendable.
        StringsKt.appendElement(appendable, element, transform);
    }

    public static boolean g(String receiver, String suffix, boolean ignoreCase, int mask, Object obj) {
        return v.g(receiver, suffix, ignoreCase, mask, obj);
    }

    public static CharSequence g0(CharSequence receiver) {
        // trim drops leading and trailing characters for which Char.isWhitespace holds, so a
        // receiver of only spaces gives an empty sequence.
        return StringsKt.trim(receiver);
    }

    public static boolean h(String receiver, String other, boolean ignoreCase) {
        // Unlike String.equals, this accepts a null receiver: two nulls compare equal, and a null
        // against a non-null string gives false.
        return StringsKt.equals(receiver, other, ignoreCase);
    }

    /**
     * Returns whatever comparator StringsKt hands out for the receiver; none is created in this class.
     */
    public static Comparator<String> i(StringCompanionObject receiver) {
        return StringsKt.getCASE_INSENSITIVE_ORDER(receiver);
    }

    public static String l(CharSequence receiver, int n) {
        // repeat throws IllegalArgumentException for a negative n and returns an empty string for
        // n of 0; l("ab", 3) gives "ababab".
        return StringsKt.repeat(receiver, n);
    }

    public static String o(String receiver, char oldChar, char newChar, boolean ignoreCase, int mask, Object obj) {
        return v.o(receiver, oldChar, newChar, ignoreCase, mask, obj);
    }

    public static String p(String receiver, String oldValue, String newValue, boolean ignoreCase, int mask, Object obj) {
        return v.p(receiver, oldValue, newValue, ignoreCase, mask, obj);
    }

    public static boolean q(String receiver, String prefix, int startIndex, boolean ignoreCase) {
        // The prefix is compared starting at startIndex rather than at 0, so q("xabc", "ab", 1,
        // false) is true.
        return StringsKt.startsWith(receiver, prefix, startIndex, ignoreCase);
    }

    public static boolean r(String receiver, String prefix, boolean ignoreCase) {
        // r("Abc", "ab", true) is true; with ignoreCase false the same call is false.
        return StringsKt.startsWith(receiver, prefix, ignoreCase);
    }

    public static boolean s(String receiver, String prefix, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return v.s(receiver, prefix, startIndex, ignoreCase, mask, obj);
    }

    public static boolean t(String receiver, String prefix, boolean ignoreCase, int mask, Object obj) {
        return v.t(receiver, prefix, ignoreCase, mask, obj);
    }

    public static boolean x(CharSequence receiver, char ch, boolean ignoreCase, int mask, Object obj) {
        return w.x(receiver, ch, ignoreCase, mask, obj);
    }

    public static boolean y(CharSequence receiver, CharSequence other, boolean ignoreCase, int mask, Object obj) {
        return w.y(receiver, other, ignoreCase, mask, obj);
    }
}
