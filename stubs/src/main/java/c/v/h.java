// Stand-in for the shortened runtime library's integer range (c.v = its ranges helpers); own code,
// only what the facade c.v.l needs.
package c.v;

/**
 * The integers from start to endInclusive, step 1.
 */
public class h extends f {
    h(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }
}
