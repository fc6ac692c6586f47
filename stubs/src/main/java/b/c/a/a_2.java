// Stands in for the HTTP client library's entry class (obfuscated b.c.a.a): one shared client that holds the
// headers sent with every request, and makes POST requests.
package b.c.a;

import android.app.Application;

public class a_2 {
    private static final a_2 instance = new a_2();

    private final b.c.a.j.a_2 headers = new b.c.a.j.a_2();

    public static a_2 i() {
        return instance;
    }

    /** Set-up with the application; the client needs nothing from it. */
    public a_2 l(Application application) {
        return this;
    }

    /** Adds headers sent with every request. */
    public a_2 a(b.c.a.j.a_2 commonHeaders) {
        headers.putAll(commonHeaders);
        return this;
    }

    /** The common headers, for the requests. */
    public b.c.a.j.a_2 headers() {
        return headers;
    }

    /** A POST request to the url. */
    public static <T> b.c.a.k.c.d_2<T, ? extends b.c.a.k.c.d_2> m(String url) {
        return new b.c.a.k.c.d_2<T, b.c.a.k.c.d_2>(url);
    }
}
