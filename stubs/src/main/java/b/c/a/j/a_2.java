// Stands in for the HTTP client library's header list (obfuscated b.c.a.j.a): header name to value.
package b.c.a.j;

import java.util.LinkedHashMap;

public class a_2 extends LinkedHashMap<String, String> {
}
