/*
 * Asserts the lists, elements and strings that calls on e give for one generated sequence, and the
 * exception expected for -1 as a second argument.
 */
package c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import c.x.e;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.sequences.Sequence;
import org.junit.Test;

public class SequencesFacadeTest {
    @Test
    public void generatesDropsMapsAndJoins() {
        // Seed 40, and each next value halves while it is above 5, with null ending it: 40, 20,
        // 10, then 5, which fails n > 5.
        Sequence<Integer> halves = e.a(() -> 40, n -> n > 5 ? n / 2 : null);
        assertEquals(Arrays.asList(40, 20, 10, 5), e.i(halves));
        assertEquals(Collections.emptyList(), e.i(e.a(() -> null, n -> n)));

        List<Integer> seen = new ArrayList<>();
        e.b(e.c(halves, 1)).forEach(seen::add);
        assertEquals(Arrays.asList(20, 10, 5), seen);
        assertEquals(Arrays.asList(41, 21, 11, 6), e.i(e.g(halves, n -> n + 1)));
        assertThrows(IllegalArgumentException.class, () -> e.c(halves, -1));

        // mask bits 0..5: separator, prefix, postfix, limit, truncated, transform omitted
        assertEquals("40, 20, 10, 5", e.f(halves, "-", "<", ">", 1, "~", n -> "#", 63, null));
        // Mask 0 keeps every argument passed: prefix <, two elements joined by -, then ~ and
        // postfix >.
        assertEquals("<40-20-~>", e.f(halves, "-", "<", ">", 2, "~", null, 0, null));
        // 30 sets bits 1 to 4, so only the separator and the transform passed here count as given.
        assertEquals("#40/#20/#10/#5", e.f(halves, "/", null, null, 0, null, n -> "#" + n, 30, null));
    }
}
