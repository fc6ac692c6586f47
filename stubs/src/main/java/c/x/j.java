// Stand-in for the shortened runtime library's sequence operations (c.x = its sequences helpers);
// own code, only the members the facade c.x.e calls.
package c.x;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class j {
    /** asIterable: walks the sequence anew each time. */
    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> b(d_2<? extends T> source) {
        return () -> (Iterator<T>) source.iterator();
    }

    /** drop: the sequence without its first n values; n may not be negative. */
    @SuppressWarnings("unchecked")
    public static <T> d_2<T> c(d_2<? extends T> source, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        return () -> {
            Iterator<T> it = (Iterator<T>) source.iterator();
            for (int i = 0; i < n && it.hasNext(); i++) {
                it.next();
            }
            return it;
        };
    }

    /**
     * joinToString: prefix, the values (or transform(value)) between separators, postfix. With a limit
     * of 0 or more only that many values are written, then truncated. Mask bits 0..5 stand for an
     * omitted separator ", ", prefix "", postfix "", limit -1, truncated "..." and transform null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String f(d_2 source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, c.u.c.b_2 transform, int mask, Object obj) {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        StringBuilder sb = new StringBuilder(prefix);
        int count = 0;
        try {
            for (Iterator it = source.iterator(); it.hasNext(); ) {
                Object value = it.next();
                if (count++ > 0) {
                    sb.append(separator);
                }
                if (limit >= 0 && count > limit) {
                    sb.append(truncated);
                    break;
                }
                c.y.s.e(sb, value, transform);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sb.append(postfix).toString();
    }

    /** map: transform(value) for each value, worked out lazily. */
    public static <T, R> d_2<R> g(d_2<? extends T> source, c.u.c.b_2<? super T, ? extends R> transform) {
        return () -> new Iterator<R>() {
            private final Iterator<? extends T> it = source.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public R next() {
                return transform.invoke(it.next());
            }
        };
    }

    /** toList: all values, in order. */
    public static <T> List<T> i(d_2<? extends T> source) {
        List<T> list = new ArrayList<>();
        for (Iterator<? extends T> it = source.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
