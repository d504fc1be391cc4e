/*
 * One class serves LocationHandler in two roles. As the handler's shared timeout runnable it ends
 * the pending call with "timeout". As the consumer given to getCurrentLocation it carries its
 * request's signal and answers only if that signal is still the handler's current request. Both
 * roles go through complete, which sends at most one reply per pending call.
 */
package unnamed;

import android.location.Location;
import android.os.CancellationSignal;

import java.util.function.Consumer;

/**
 * The deferred work of a location request. Run, it is the timeout: the pending call ends with
 * "timeout". Handed a fix, it answers the request of signal with it, or with "unavailable" for
 * none; a fix for a request that was already answered is dropped.
 */
public final class LocationTask implements Runnable, Consumer<Location> {
    public final LocationHandler handler;
    public final CancellationSignal signal;

    public LocationTask(LocationHandler handler, CancellationSignal signal) {
        this.handler = handler;
        this.signal = signal;
    }

    @Override
    public final void run() {
        // complete returns at once when the call has already been answered, so a late timeout has
        // no effect.
        handler.complete(null, "timeout");
    }

    @Override
    public final void accept(Location location) {
        LocationHandler handler = this.handler;
        // Identity check: once complete has cleared request or a newer request has replaced it, a
        // late fix for this signal returns here.
        if (handler.request != signal) return;
        if (location == null) {
            handler.complete(null, "unavailable");
        } else {
            handler.complete(LocationHandler.toFix(location), null);
        }
    }
}
