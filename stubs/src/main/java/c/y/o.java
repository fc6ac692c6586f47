// Stand-in for the shortened runtime library's indent helpers (c.y = its text package); own code,
// only the member the facade c.y.n calls.
package c.y;

import java.util.ArrayList;
import java.util.List;

public class o {
    /**
     * trimMargin: from each line that starts with blanks and the margin prefix, removes both; other
     * lines stay. A blank first or last line is dropped; lines are joined by "\n". Mask bit 0: the
     * omitted margin prefix is "|". A blank margin prefix is refused.
     */
    public static String d(String text, String marginPrefix, int mask, Object obj) {
        if ((mask & 1) != 0) marginPrefix = "|";
        if (w.g0(marginPrefix).length() == 0) {
            throw new IllegalArgumentException("marginPrefix must be non-blank string.");
        }
        String[] lines = text.split("\r\n|\n|\r", -1);
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if ((i == 0 || i == lines.length - 1) && w.g0(line).length() == 0) {
                continue;
            }
            int start = 0;
            while (start < line.length() && w.isWhitespace(line.charAt(start))) {
                start++;
            }
            kept.add(line.startsWith(marginPrefix, start) ? line.substring(start + marginPrefix.length()) : line);
        }
        return String.join("\n", kept);
    }
}
