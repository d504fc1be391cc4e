package unnamed;

/**
 * Runs its initializer once, on the first get, and then keeps the value. get is synchronized, so
 * the UI thread and the background executor always see the same single instance.
 */
public final class LazyValue {
    private NoArgFunction initializer;
    private Object value;

    public LazyValue(NoArgFunction initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object get() {
        NoArgFunction function = this.initializer;
        if (function != null) {
            this.value = function.invoke();
            this.initializer = null;
        }
        return this.value;
    }
}
