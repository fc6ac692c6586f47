// Stands in for an unknown library's global switch (obfuscated b.b.a.j): the app turns it on at start and
// nothing in the app reads it back, so it only holds the setting.
package b.b.a;

public class j {
    private static boolean setting;

    public static void g(boolean value) {
        setting = value;
    }
}
