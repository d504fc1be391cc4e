/*
 * Receives a WindowLayoutInfo as a function call, passes it to the receiver cast to
 * LayoutInfoConsumer, and returns Unit.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

public final class WindowLayoutContinuation extends FunctionReference implements Continuation {

    public WindowLayoutContinuation(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(final Object p1) {
        final WindowLayoutInfo obj = (WindowLayoutInfo) p1;
        // Calling getClass on a null argument throws NullPointerException before the receiver is
        // reached.
        obj.getClass();
        ((LayoutInfoConsumer)this.receiver).accept(obj);
        return Unit.INSTANCE;
    }
}
