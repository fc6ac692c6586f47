// Stands in for the HTTP client library's text callback (obfuscated b.c.a.d.c): start, success and error of a
// request, each called on the main thread.
package b.c.a.d;

import b.c.a.j.e;
import b.c.a.k.c.d_2;

public abstract class c_2 {
    /** The request failed: no answer, or a code outside 2xx. */
    public void b(e<String> response) {
    }

    /** The request answered with a 2xx code. */
    public abstract void c(e<String> response);

    /** The request is about to be sent. */
    public void e(d_2<String, ? extends d_2> request) {
    }
}
