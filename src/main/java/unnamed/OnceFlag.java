/*
 * Pairs a FlagOwner with an AtomicBoolean that starts false, so callers can flip it atomically
 * across threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OnceFlag {
    public final AtomicBoolean flag;
    public final FlagOwner owner;

    public OnceFlag(FlagOwner flagOwner) {
        this.owner = flagOwner;
        this.flag = new AtomicBoolean(false);
    }
}
