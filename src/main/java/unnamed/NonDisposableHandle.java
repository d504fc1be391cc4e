/*
 * Provides one shared handle whose execute does nothing, whose handleFailure returns false for
 * every throwable, and whose toString gives a fixed name.
 */
package unnamed;

public final class NonDisposableHandle implements Callback, FailureHandler {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override // unnamed.Callback
    public final void execute() {
    }

    @Override // unnamed.FailureHandler
    public final boolean handleFailure(Throwable th) {
        return false;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "NonDisposableHandle";
    }
}
