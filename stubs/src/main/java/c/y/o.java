// Stand-in for the omitted-argument form (trimMargin$default) of the Kotlin standard library's
// String.trimMargin, here under the short name c.y.o: Java can't call the library's own.
package c.y;

import kotlin.text.StringsKt;

public class o {
    /**
     * trimMargin: from each line that starts with blanks and the margin prefix, removes both; other
     * lines stay. A blank first or last line is dropped; lines are joined by "\n". Mask bit 0: the
     * omitted margin prefix is "|". A blank margin prefix is refused.
     */
    public static String d(String text, String marginPrefix, int mask, Object obj) {
        if ((mask & 1) != 0) marginPrefix = "|";
        return StringsKt.trimMargin(text, marginPrefix);
    }
}
