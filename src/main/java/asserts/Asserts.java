/*
 * Turns a false condition into an IllegalStateException carrying the given message.
 */
package asserts;

public final class Asserts {
    public static void check(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
