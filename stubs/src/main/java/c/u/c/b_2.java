// Stand-in for the shortened runtime library's function type with one parameter (c.u.c = its
// function types); own code, only what the facades in src/main/java/c need.
package c.u.c;

/**
 * A function from one value to another.
 */
public interface b_2<P, R> {
    R invoke(P p);
}
