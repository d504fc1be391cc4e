/*
 * A helper that always throws IllegalArgumentException, so a call never returns normally.
 */
package unnamed;

public abstract class Assertions {
    /** Fails a requirement with the given message. */
    public static void require(String message) {
        throw new IllegalArgumentException(message);
    }
}
