package c.v;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Every method here forwards its arguments unchanged to a static method of kotlin.ranges.RangesKt
 * and returns that result.
 */
public final class l {
    public static int b(int first, int second) {
        return RangesKt.coerceAtLeast(first, second);
    }

    public static int c(int first, int second) {
        return RangesKt.coerceAtMost(first, second);
    }

    public static int d(int first, int second, int third) {
        return RangesKt.coerceIn(first, second, third);
    }

    public static IntProgression e(int first, int second) {
        return RangesKt.downTo(first, second);
    }

    public static IntProgression f(IntProgression receiver, int i) {
        return RangesKt.step(receiver, i);
    }

    public static IntRange g(int first, int second) {
        return RangesKt.until(first, second);
    }
}
