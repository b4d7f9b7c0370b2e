/*
 * Rejects a null argument with an IllegalArgumentException whose message names it.
 */
package args;

public final class Args {
    public static void notNull(Object argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
    }
}
