// Stand-in for the shortened runtime library's text helpers (c.y = its text package): the class the
// facade c.y.n extends; own code, it needs no members.
package c.y;

public class y {
}
