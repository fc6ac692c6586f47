// Stands in for the Weibo SDK's share error (obfuscated b.d.a.a.a.b): thrown when Weibo can't take a share.
package b.d.a.a.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
