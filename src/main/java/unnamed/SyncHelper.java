/*
 * CasHelper that performs each compare-and-set while holding a lock on the future, comparing
 * fields by reference. The waiter setters write their fields directly, without the lock.
 */
package unnamed;

public final class SyncHelper extends CasHelper {
    @Override
    public final boolean casListeners(FutureState future, ListenerNode expect) {
        // casListeners takes no update value; when the expected list matches, it installs the
        // shared TOMBSTONE.
        ListenerNode tombstone = ListenerNode.TOMBSTONE;
        synchronized (future) {
            if (future.listeners != expect) {
                return false;
            }
            future.listeners = tombstone;
            return true;
        }
    }

    @Override
    public final boolean casValue(FutureState future, Object expect, Object update) {
        synchronized (future) {
            // Identity, not equals, decides the match, so an equal but distinct expected value
            // fails.
            if (future.value != expect) {
                return false;
            }
            future.value = update;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(FutureState future, WaiterNode expect, WaiterNode update) {
        synchronized (future) {
            if (future.waiters != expect) {
                return false;
            }
            future.waiters = update;
            return true;
        }
    }

    @Override
    public final void putNext(WaiterNode waiter, WaiterNode next) {
        waiter.next = next;
    }

    @Override
    public final void putThread(WaiterNode waiter, Thread thread) {
        waiter.thread = thread;
    }
}
