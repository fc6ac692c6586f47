/*
 * Asserts the values and exceptions of calls on n against fixed strings. The int before each
 * trailing null is the mask of omitted arguments, and the comment below gives its bits for the
 * search calls.
 */
package c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import c.y.n;
import java.io.IOException;
import java.io.PipedWriter;
import java.util.Arrays;
import kotlin.jvm.internal.StringCompanionObject;
import org.junit.Test;

public class TextFacadeTest {
    @Test
    public void searchesEditsAndCompares() throws IOException {
        // mask bit 1: start omitted (0, or the last index backwards); bit 2: ignoreCase omitted
        String s = "aBcAbc";
        // Mask 6 sets bits 1 and 2, so start 9 and ignoreCase true count as omitted. In aBcAbc the
        // only lower-case b is at index 4.
        assertEquals(4, n.G(s, 'b', 9, true, 6, null));
        assertEquals(1, n.G(s, 'b', 0, true, 0, null));
        // Case counts here, and the only B is at index 1, before start 2, hence -1.
        assertEquals(-1, n.G(s, 'B', 2, false, 0, null));
        assertEquals(3, n.H(s, "Abc", 9, true, 6, null));
        assertEquals(0, n.H(s, "abc", 0, true, 0, null));
        assertEquals(4, n.L(s, 'b', 0, true, 6, null));
        // From start 3 with case ignored, the expected hit is the B at index 1, not the b at index
        // 4.
        assertEquals(1, n.L(s, 'b', 3, true, 0, null));
        assertFalse(n.x(s, 'C', true, 2, null));
        assertTrue(n.x(s, 'C', true, 0, null));
        assertFalse(n.y(s, "ABC", true, 2, null));
        assertTrue(n.y(s, "ABC", true, 0, null));

        assertEquals(Arrays.asList("a", "b", "c", "", "d"), n.Y("a,b;c,,d", new char[]{',', ';'}, true, 2, 6, null));
        assertEquals(Arrays.asList("a", "bxc"), n.Y("aXbxc", new char[]{'x'}, true, 2, 0, null));
        assertThrows(IllegalArgumentException.class, () -> n.Y(s, new char[]{','}, false, -1, 0, null));

        assertEquals("one\n  two\n three", n.d("\n    |one\n  |  two\n three\n  ", "#", 1, null));
        assertEquals("a\nb", n.d("#a\r\n #b", "#", 0, null));
        assertThrows(IllegalArgumentException.class, () -> n.d("x", " ", 0, null));

        StringBuilder sb = new StringBuilder();
        n.e(sb, 'c', null);
        n.e(sb, 12, null);
        n.e(sb, null, null);
        n.e(sb, 3, x -> "<" + x + ">");
        assertEquals("c12null<3>", sb.toString());
        // An unconnected PipedWriter throws IOException on write, and the call is expected to pass
        // it on.
        assertThrows(IOException.class, () -> n.e(new PipedWriter(), "x", null));

        assertFalse(n.g("Report.PDF", ".pdf", true, 2, null));
        assertTrue(n.g("Report.PDF", ".pdf", true, 0, null));
        assertTrue(n.h(null, null, false));
        assertFalse(n.h("a", null, true));
        assertTrue(n.h("Ab", "aB", true));
        assertFalse(n.h("Ab", "aB", false));
        assertTrue(n.i(StringCompanionObject.INSTANCE).compare("abc", "ABD") < 0);

        assertEquals("ababab", n.l("ab", 3));
        assertEquals("", n.l("ab", 0));
        assertThrows(IllegalArgumentException.class, () -> n.l("ab", -1));
        // Mask 4 leaves out ignoreCase, so only the lower-case a's change: aAa becomes bAb.
        assertEquals("bAb", n.o("aAa", 'a', 'b', true, 4, null));
        assertEquals("bbb", n.o("aAa", 'a', 'b', true, 0, null));
        assertEquals("xA.a", n.p("a.A.a", "a.", "x", true, 4, null));
        assertEquals("xxa", n.p("a.A.a", "a.", "x", true, 0, null));

        assertTrue(n.q("xyAbc", "abc", 2, true));
        assertTrue(n.r("Abc", "ab", true));
        assertFalse(n.s("xyAbc", "abc", 2, true, 4, null));
        assertFalse(n.t("Abc", "ab", true, 2, null));
        assertEquals("hi", n.V("re: hi", "re: "));
        assertEquals("hi", n.V("hi", "re: "));
        // The leading no-break space is expected to be trimmed along with the tab and newline.
        assertEquals("x y", n.g0("\u00a0 x y\t\n").toString());
    }
}
