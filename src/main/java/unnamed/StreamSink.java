/*
 * Encodes and sends values over a binary messenger channel, but only while the sink is not
 * cancelled and is still the active sink in its target.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Triple;

public final class StreamSink {
    public final Triple target;
    public final AtomicBoolean cancelled;

    public StreamSink(Triple target) {
        this.target = target;
        this.cancelled = new AtomicBoolean(false);
    }

    public final void deliver(Serializable value) {
        if (this.cancelled.get()) return;
        Triple holder = this.target;
        // The target's second element holds the active sink; its third holds the messenger, the
        // channel name and the codec.
        AtomicReference activeSink = (AtomicReference) holder.getSecond();
        Object current = activeSink.get();
        // Only the currently active sink may send events
        if (current != this) return;
        Triple channel = (Triple) holder.getThird();
        ((BinaryMessenger) channel.getFirst()).send((String) channel.getSecond(), ((MessageCodec) channel.getThird()).encode(value));
    }
}
