// Stand-in for the shortened runtime library's lazy sequence type (c.x = its sequences helpers);
// own code, only what the facade c.x.e needs.
package c.x;

import java.util.Iterator;

/**
 * Values that are worked out one by one as an iterator asks for them.
 */
public interface d_2<T> {
    Iterator<T> iterator();
}
