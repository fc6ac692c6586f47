// Stands in for the HTTP client library's response (obfuscated b.c.a.j.e): the HTTP code and the body.
package b.c.a.j;

public class e<T> {
    private final int code;
    private final T body;

    public e(int code, T body) {
        this.code = code;
        this.body = body;
    }

    /** The body; null when the request failed. */
    public T a() {
        return body;
    }

    /** The HTTP code; -1 when no answer came. */
    public int b() {
        return code;
    }
}
