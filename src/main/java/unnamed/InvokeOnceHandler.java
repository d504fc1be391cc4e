/*
 * Forwards a cancellation cause to a wrapped Continuation at most once. invoke and onCancelled
 * both go through a compareAndSet of _invoked from 0 to 1, so only the first call, even among
 * concurrent ones, reaches the handler.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class InvokeOnceHandler extends CancelHandler {

    public static final AtomicIntegerFieldUpdater INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(InvokeOnceHandler.class, "_invoked");
    public final Continuation handler;
    private volatile int _invoked;

    public InvokeOnceHandler(final Continuation fn) {
        super();
        this.handler = (Continuation) fn;
    }

    @Override
    public final Object invoke(final Object p1) {
        onCancelled((Throwable) p1);
        return Unit.INSTANCE;
    }
    
    @Override
    public final void onCancelled(final Throwable t) {
        if (InvokeOnceHandler.INVOKED_UPDATER.compareAndSet((Object) this, 0, 1)) {
            this.handler.invoke(t);
        }
    }

}
