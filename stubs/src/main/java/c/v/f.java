// Stand-in for the shortened runtime library's integer progression (c.v = its ranges helpers);
// own code, only what the facade c.v.l needs.
package c.v;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The integers from first towards last by step; last is the last value actually reached.
 */
public class f implements Iterable<Integer> {
    final int first;
    final int last;
    final int step;

    f(int start, int endInclusive, int step) {
        this.first = start;
        this.step = step;
        long gap = (long) endInclusive - start;
        if (step > 0 ? gap < 0 : gap > 0) {
            last = endInclusive;
        } else {
            last = (int) (endInclusive - gap % step);
        }
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private long next = first;

            @Override
            public boolean hasNext() {
                return step > 0 ? next <= last : next >= last;
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int value = (int) next;
                next += step;
                return value;
            }
        };
    }
}
