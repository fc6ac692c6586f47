package c.v;

/**
 * Every method here forwards its arguments unchanged to the same-named static method of o and
 * returns that result.
 */
public final class l extends o {
    public static int b(int first, int second) {
        return o.b(first, second);
    }

    public static int c(int first, int second) {
        return o.c(first, second);
    }

    public static int d(int first, int second, int third) {
        return o.d(first, second, third);
    }

    public static f e(int first, int second) {
        return o.e(first, second);
    }

    public static f f(f receiver, int i) {
        return o.f(receiver, i);
    }

    public static h g(int first, int second) {
        return o.g(first, second);
    }
}
