/*
 * Asserts the results, and the thrown IllegalArgumentExceptions, of static calls on l. Any
 * Iterable result is compared element by element through the values helper.
 */
package c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import c.v.l;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class RangesFacadeTest {
    /**
     * Drains the Iterable into a new list in iteration order, so a result compares with
     * Arrays.asList by its elements whatever its own equals does.
     */
    private static List<Integer> values(Iterable<Integer> progression) {
        List<Integer> list = new ArrayList<>();
        progression.forEach(list::add);
        return list;
    }

    @Test
    public void clampsAndBuildsProgressions() {
        assertEquals(5, l.b(3, 5));
        assertEquals(5, l.c(7, 5));
        assertEquals(4, l.d(9, 1, 4));
        assertEquals(1, l.d(-2, 1, 4));
        assertThrows(IllegalArgumentException.class, () -> l.d(0, 4, 1));

        assertEquals(Arrays.asList(5, 4, 3), values(l.e(5, 3)));
        // Nested: l.e's result is passed to l.f, so the expected 10, 7, 4 depends on both calls.
        assertEquals(Arrays.asList(10, 7, 4), values(l.f(l.e(10, 2), 3)));
        assertEquals(Arrays.asList(0, 3, 6), values(l.f(l.g(0, 8), 3)));
        assertEquals(Collections.emptyList(), values(l.g(3, 3)));
        assertEquals(Collections.emptyList(), values(l.g(0, Integer.MIN_VALUE)));
        assertThrows(IllegalArgumentException.class, () -> l.f(l.g(0, 5), 0));
        assertThrows(IllegalArgumentException.class, () -> l.f(l.e(5, 0), -2));
    }
}
