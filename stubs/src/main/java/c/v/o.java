// Stand-in for the shortened runtime library's ranges helpers (c.v = its ranges package); own code,
// only the members the facade c.v.l calls.
package c.v;

/**
 * Clamping of ints and building of int progressions.
 */
public class o {
    /** coerceAtLeast: value, or min when value is below it. */
    public static int b(int value, int min) {
        return Math.max(value, min);
    }

    /** coerceAtMost: value, or max when value is above it. */
    public static int c(int value, int max) {
        return Math.min(value, max);
    }

    /** coerceIn: value clamped to [min, max]; an empty range (min > max) is refused. */
    public static int d(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max
                    + " is less than minimum " + min + ".");
        }
        return Math.min(Math.max(value, min), max);
    }

    /** downTo: from, from - 1, ... to. */
    public static f e(int from, int to) {
        return new f(from, to, -1);
    }

    /** step: the same progression by the given positive step, in its own direction. */
    public static f f(f progression, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        return new f(progression.first, progression.last, progression.step > 0 ? step : -step);
    }

    /** until: from up to but not including to. */
    public static h g(int from, int to) {
        return to == Integer.MIN_VALUE ? new h(0, -1) : new h(from, to - 1);
    }
}
