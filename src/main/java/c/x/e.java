/*
 * Exposes Kotlin sequence building and lazy transforms to Java, plus conversion to an Iterable or
 * a List. c and g return lazy views that do no work until iterated, while i walks the whole
 * sequence at once.
 */
package c.x;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class e extends j {
    /**
     * This one and b, c, g and i forward to kotlin.sequences.SequencesKt; f calls the superclass j.
     */
    public static <T> Sequence<T> a(Function0<? extends T> provider, Function1<? super T, ? extends T> transform) {
        // provider gives the first element and transform derives each next one from the previous;
        // the sequence ends at the first null, so a provider returning null yields an empty
        // sequence.
        return SequencesKt.generateSequence(provider, transform);
    }

    public static <T> Iterable<T> b(Sequence<? extends T> source) {
        return SequencesKt.asIterable(source);
    }

    public static <T> Sequence<T> c(Sequence<? extends T> source, int n) {
        // drop throws IllegalArgumentException for a negative n; dropping 2 from 1, 2, 3 leaves 3.
        return SequencesKt.drop(source, n);
    }

    public static String f(Sequence source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object obj) {
        return j.f(source, separator, prefix, postfix, limit, truncated, transform, mask, obj);
    }

    public static <T, R> Sequence<R> g(Sequence<? extends T> source, Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(source, transform);
    }

    public static <T> List<T> i(Sequence<? extends T> source) {
        // toList walks every element, so it never returns for an endless sequence, such as one
        // from a whose transform never yields null.
        return SequencesKt.toList(source);
    }
}
