/*
 * Provides a static method whose empty body lets callers do nothing explicitly.
 */
package app.fax;

public final class NoOp {
    public static void doNothing() {
        // intentionally empty.
    }
}
