/*
 * Pairs a continuation with a dispatcher, so that resuming it either hands the work to the
 * dispatcher or runs it on the current thread's event loop. resumeWith stores the new state in
 * result and dispatches this task when the dispatcher needs it. Otherwise it resumes directly, or
 * queues itself when the event loop is already busy. takeState gives the stored state to the task
 * runner and resets it to the UNSET marker.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReusableDispatchContinuation extends DispatchedTask implements StackFrame, ContinuationParent {
    /**
     * An atomic updater over _reusableCancellableContinuation, which allows compare-and-set on
     * that field without a separate atomic object per instance.
     */
    public static final AtomicReferenceFieldUpdater reusableUpdater = AtomicReferenceFieldUpdater.newUpdater(ReusableDispatchContinuation.class, Object.class, "_reusableCancellableContinuation");
    private volatile Object _reusableCancellableContinuation;
    public final ContinuationBase continuation;
    public final Dispatcher dispatcher;
    /**
     * Holds state waiting to be delivered; UNSET means nothing is pending.
     */
    public Object result;
    public final Object threadContextState;

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext context = this.continuation.context;
        return context;
    }

    @Override
    public final StackFrame getCallerFrame() {
        ContinuationBase continuationBase = this.continuation;
        if (continuationBase != null) {
            return continuationBase;
        }
        return null;
    }

    @Override
    public final void cancel(Object obj, CancellationException cancellationException) {
        if (obj instanceof CancellationMarker) {
            throw null;
        }
    }

    @Override
    public final ContinuationParent getDelegate() {
        return this;
    }

    @Override
    public final Object takeState() {
        Object obj = this.result;
        this.result = NumberUtils.UNSET;
        return obj;
    }

    public ReusableDispatchContinuation(Dispatcher dispatcher, ContinuationBase continuationBase) {
        // The base task starts with mode -1. resumeWith sets the mode to 0 whenever it stores
        // state to be run later.
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuationBase;
        this.result = NumberUtils.UNSET;
        CoroutineContext context = continuationBase.context;
        this.threadContextState = IoUtils.threadContextElements(context);
    }

    @Override
    public final void resumeWith(Object obj) {
        ContinuationBase continuationBase = this.continuation;
        CoroutineContext context = continuationBase.context;
        Throwable exception = ResultUtils.exceptionOrNull(obj);
        // A failed result is wrapped as FailedState, so the stored state carries the exception
        // rather than a raw result.
        Object state = exception == null ? obj : new FailedState(exception, false);
        Dispatcher dispatcher = this.dispatcher;
        if (dispatcher.isDispatchNeeded()) {
            this.result = state;
            this.resumeMode = 0;
            dispatcher.dispatch(context, this);
            return;
        }
        EventLoop eventLoop = EventLoops.current();
        // An event loop that is already running unconfined tasks queues this one.
        if (eventLoop.useCount >= 4294967296L) {
            this.result = state;
            this.resumeMode = 0;
            TaskQueue queue = eventLoop.queue;
            if (queue == null) {
                queue = new TaskQueue();
                eventLoop.queue = queue;
            }
            queue.addLast(this);
            return;
        }
        // On the direct path, the use count is raised first, then queued events are drained until
        // none remain. The thread context captured at construction is installed only around the
        // inner resume.
        eventLoop.incrementUseCount(true);
        try {
            CoroutineContext resumeContext = continuationBase.context;
            Object oldState = IoUtils.updateThreadContext(resumeContext, this.threadContextState);
            try {
                continuationBase.resumeWith(obj);
            } finally {
                IoUtils.restoreThreadContext(resumeContext, oldState);
            }
            do {
            } while (eventLoop.processNextEvent());
        } catch (Throwable error) {
            try {
                handleFatalException(error, null);
            } catch (Throwable fatal) {
                eventLoop.decrementUseCount();
                throw fatal;
            }
        }
        eventLoop.decrementUseCount();
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + Utils.debugString(this.continuation) + ']';
    }
}
