// Stand-in for the shortened runtime library's companion object of String (c.u.d = its internal
// helpers); own code, only what the facades in src/main/java/c need.
package c.u.d;

/**
 * The single companion of the String type; c.y.n.i(INSTANCE) hands out its case-insensitive order.
 */
public final class v {
    public static final v INSTANCE = new v();

    private v() {
    }
}
