// Stand-in for the shortened runtime library's StringBuilder helpers (c.y = its text package); own
// code, only the member the facade c.y.n calls.
package c.y;

import java.io.IOException;

public class s {
    /**
     * appendElement: appends transform(element), else the element itself when it is text, else its
     * string form ("null" for null). A failing append throws to the caller.
     */
    public static <T> void e(Appendable appendable, T element, c.u.c.b_2<? super T, ? extends CharSequence> transform)
            throws IOException {
        if (transform != null) {
            appendable.append(transform.invoke(element));
        } else {
            appendable.append(element instanceof CharSequence ? (CharSequence) element : String.valueOf(element));
        }
    }
}
