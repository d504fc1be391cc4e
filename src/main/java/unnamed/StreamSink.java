package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards values to a message channel only while not cancelled and still the active sink of its
 * target.
 */
public final class StreamSink {
    public final Holder target;
    public final AtomicBoolean cancelled;

    public StreamSink(Holder target) {
        this.target = target;
        this.cancelled = new AtomicBoolean(false);
    }

    public final void deliver(Serializable value) {
        // Cancellation is checked first, so a cancelled sink never sends even if it is still
        // registered as active.
        if (this.cancelled.get()) return;
        Holder holder = this.target;
        AtomicReference activeSink = (AtomicReference) holder.second;
        Object current = activeSink.get();
        // Only the currently active sink may send events
        if (current != this) return;
        Holder channel = (Holder) holder.third;
        ((BinaryMessenger) channel.first).send((String) channel.second, ((MessageCodec) channel.third).encode(value));
    }
}
