/*
 * Declares a callback that takes a throwable and returns a boolean result.
 */
package unnamed;

public interface FailureHandler extends Callback {
    boolean handleFailure(Throwable th);
}
