// Stand-in for the omitted-argument form (joinToString$default) of the Kotlin standard library's
// Sequence.joinToString, here under the short name c.x.j: Java can't call the library's own.
package c.x;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public class j {
    /**
     * joinToString: prefix, the values (or transform(value)) between separators, postfix. With a limit
     * of 0 or more only that many values are written, then truncated. Mask bits 0..5 stand for an
     * omitted separator ", ", prefix "", postfix "", limit -1, truncated "..." and transform null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String f(Sequence source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int mask, Object obj) {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return SequencesKt.joinToString(source, separator, prefix, postfix, limit, truncated, transform);
    }
}
