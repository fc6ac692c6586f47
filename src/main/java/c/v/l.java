/*
 * Clamps ints into bounds and builds integer ranges and progressions for Java callers, keeping no
 * state between calls.
 */
package c.v;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Every method here forwards its arguments unchanged to a static method of kotlin.ranges.RangesKt
 * and returns that result.
 */
public final class l {
    public static int b(int value, int minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static int c(int value, int maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }

    /**
     * RangesKt throws IllegalArgumentException when minimumValue exceeds maximumValue; d(15, 0,
     * 10) gives 10 and d(-3, 0, 10) gives 0.
     */
    public static int d(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static IntProgression e(int from, int to) {
        return RangesKt.downTo(from, to);
    }

    /**
     * step must be positive or RangesKt throws; f(e(10, 0), 3) yields 10, 7, 4, 1.
     */
    public static IntProgression f(IntProgression receiver, int step) {
        return RangesKt.step(receiver, step);
    }

    /**
     * The end is exclusive: g(0, 3) covers 0, 1 and 2, and g(3, 3) is empty.
     */
    public static IntRange g(int from, int to) {
        return RangesKt.until(from, to);
    }
}
