// Stand-in for the shortened runtime library's function type with no parameter (c.u.c = its
// function types); own code, only what the facades in src/main/java/c need.
package c.u.c;

/**
 * A function that takes nothing and returns a value.
 */
public interface a_2<R> {
    R invoke();
}
