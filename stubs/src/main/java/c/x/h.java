// Stand-in for the shortened runtime library's sequence generator (c.x = its sequences helpers);
// own code, only the member the facade c.x.e calls.
package c.x;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class h {
    /**
     * generateSequence: seed(), then next(previous) for each following value, until one is null.
     * Each iteration starts again from seed().
     */
    public static <T> d_2<T> a(c.u.c.a_2<? extends T> seed, c.u.c.b_2<? super T, ? extends T> next) {
        return () -> new Iterator<T>() {
            private T item;
            private boolean started;
            private boolean ready;

            @Override
            public boolean hasNext() {
                if (!ready) {
                    item = started ? next.invoke(item) : seed.invoke();
                    started = true;
                    ready = true;
                }
                return item != null;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                ready = false;
                return item;
            }
        };
    }
}
