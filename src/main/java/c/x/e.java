package c.x;

import java.util.List;

/**
 * Each method passes its arguments straight through and returns the result unchanged; nothing is
 * checked or computed here.
 */
public final class e extends j {
    /**
     * This one forwards to h rather than to the superclass j; all the others call j.
     */
    public static <T> d_2<T> a(c.u.c.a_2<? extends T> provider, c.u.c.b_2<? super T, ? extends T> transform) {
        return h.a(provider, transform);
    }

    public static <T> Iterable<T> b(d_2<? extends T> source) {
        return j.b(source);
    }

    public static <T> d_2<T> c(d_2<? extends T> source, int i) {
        return j.c(source, i);
    }

    public static String f(d_2 source, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, c.u.c.b_2 transform, int mask, Object obj) {
        return j.f(source, charSequence, charSequence2, charSequence3, i, charSequence4, transform, mask, obj);
    }

    public static <T, R> d_2<R> g(d_2<? extends T> source, c.u.c.b_2<? super T, ? extends R> transform) {
        return j.g(source, transform);
    }

    public static <T> List<T> i(d_2<? extends T> source) {
        return j.i(source);
    }
}
