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
    /**
     * The trailing mask and obj arguments are passed on as given; the target method decides what
     * they mean.
     */
    public static int G(CharSequence receiver, char ch, int i, boolean flag, int mask, Object obj) {
        return w.G(receiver, ch, i, flag, mask, obj);
    }

    public static int H(CharSequence receiver, String str, int i, boolean flag, int mask, Object obj) {
        return w.H(receiver, str, i, flag, mask, obj);
    }

    public static int L(CharSequence receiver, char ch, int i, boolean flag, int mask, Object obj) {
        return w.L(receiver, ch, i, flag, mask, obj);
    }

    public static String V(String receiver, CharSequence charSequence) {
        return StringsKt.removePrefix(receiver, charSequence);
    }

    public static List Y(CharSequence receiver, char[] chars, boolean flag, int i, int mask, Object obj) {
        return w.Y(receiver, chars, flag, i, mask, obj);
    }

    /**
     * d is routed to o, not to v or w like its neighbours.
     */
    public static String d(String str, String str2, int i, Object obj) {
        return o.d(str, str2, i, obj);
    }

    /**
     * Declares IOException so that a failure while appending reaches the caller instead of being
     * handled here.
     */
    public static <T> void e(Appendable appendable, T t, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        StringsKt.appendElement(appendable, t, transform);
    }

    public static boolean g(String str, String str2, boolean flag, int i, Object obj) {
        return v.g(str, str2, flag, i, obj);
    }

    public static CharSequence g0(CharSequence receiver) {
        return StringsKt.trim(receiver);
    }

    public static boolean h(String receiver, String str, boolean flag) {
        return StringsKt.equals(receiver, str, flag);
    }

    /**
     * Returns whatever comparator StringsKt hands out for the receiver; none is created in this class.
     */
    public static Comparator<String> i(StringCompanionObject receiver) {
        return StringsKt.getCASE_INSENSITIVE_ORDER(receiver);
    }

    public static String l(CharSequence receiver, int i) {
        return StringsKt.repeat(receiver, i);
    }

    public static String o(String str, char ch, char ch2, boolean flag, int i, Object obj) {
        return v.o(str, ch, ch2, flag, i, obj);
    }

    public static String p(String str, String str2, String str3, boolean flag, int i, Object obj) {
        return v.p(str, str2, str3, flag, i, obj);
    }

    public static boolean q(String receiver, String str, int i, boolean flag) {
        return StringsKt.startsWith(receiver, str, i, flag);
    }

    public static boolean r(String receiver, String str, boolean flag) {
        return StringsKt.startsWith(receiver, str, flag);
    }

    public static boolean s(String str, String str2, int i, boolean flag, int mask, Object obj) {
        return v.s(str, str2, i, flag, mask, obj);
    }

    public static boolean t(String str, String str2, boolean flag, int i, Object obj) {
        return v.t(str, str2, flag, i, obj);
    }

    public static boolean x(CharSequence receiver, char ch, boolean flag, int i, Object obj) {
        return w.x(receiver, ch, flag, i, obj);
    }

    public static boolean y(CharSequence receiver, CharSequence charSequence, boolean flag, int i, Object obj) {
        return w.y(receiver, charSequence, flag, i, obj);
    }
}
